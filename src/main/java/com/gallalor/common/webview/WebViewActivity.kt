/*
 * Shows a URL passed in the launching intent inside a web view, with an optional header bar, back
 * and close buttons and a progress bar. initView first reads the extras into fields and then
 * builds the web view from them, so the header, status bar style and title all depend on that
 * order. A JavaScript bridge registered as "android" lets the page open more URLs in new instances
 * of this activity, or close or step back through this one. Back handling walks the web view's
 * history before finishing, and every finish posts a WebViewEvent on the default EventBus.
 * Lifecycle callbacks are passed on to the web view, which is destroyed and dropped in onDestroy.
 */
package com.gallalor.common.webview

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.gallalor.common.R
import com.gallalor.common.event.WebViewEvent
import com.gallalor.mvvm.base.BaseNoDbActivity
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.launch

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

import org.greenrobot.eventbus.EventBus

import unnamed.JsCallback
import unnamed.Logger
import unnamed.Statistics
import unnamed.WebLoadingListener

/**
 * Implements WebLoadingListener so the web view can report page start and progress back here to
 * drive the progress bar.
 */
class WebViewActivity : BaseNoDbActivity<BaseViewModel>(), WebLoadingListener {

    private var webView: JLWebView? = null
    private var webViewLayout: RelativeLayout? = null
    private var progressBar: ProgressBar? = null
    private var headerLayout: RelativeLayout? = null
    /**
     * The Title extra overwrites this default as soon as the extras are read, so it survives only
     * when there is no intent.
     */
    private var title: String? = "查看详情"
    private var task: String? = ""
    private var url: String = ""
    private var viewTime = 0
    private var hasGot = false
    /**
     * Decides whether the header is shown and which status bar style applies. The extra defaults
     * it to true, and some URLs force it to false.
     */
    private var isShow = false
    private var isShowClose: Boolean = false
    private var position = 0
    private var context: Context? = null

    override fun layoutId(): Int {
        return R.layout.activity_wb_layout
    }

    override fun initView(savedInstanceState: Bundle?) {
        context = this
        // The extras must be read before initWebView, which uses url, isShow and title.
        readIntentExtras()
        initWebView()

        val btnBack = findViewById<ImageView>(R.id.btn_back)
        val closeIv = findViewById<ImageView>(R.id.closeIv)
        btnBack.visibility = View.VISIBLE
        closeIv.visibility = if (isShowClose) View.VISIBLE else View.GONE
        // Back first steps through the page history and leaves the activity only when there is
        // nothing to go back to.
        btnBack.setOnClickListener {
            if (!goBackIfPossible()) {
                finish()
            }
        }
        closeIv.setOnClickListener {
            finish()
        }
    }

    /**
     * Returns true when it moved back one page, so callers finish otherwise. It also returns false
     * when the web view is null.
     */
    private fun goBackIfPossible(): Boolean {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
            return true
        }
        return false
    }

    private fun readIntentExtras() {
        try {
            val intent = intent ?: return
            title = intent.getStringExtra("Title")
            task = intent.getStringExtra("Task")
            viewTime = intent.getIntExtra("ViewTime", 0)
            hasGot = intent.getBooleanExtra("HasGot", false)
            // Turns the HTML-escaped ampersand back into a plain one, so a=1&amp;b=2 becomes
            // a=1&b=2. If the Url extra is absent, the exception is caught below and the extras
            // after this line keep their field defaults.
            url = intent.getStringExtra("Url")!!.replace("&amp;", "&")
            isShow = intent.getBooleanExtra("isShow", true)
            isShowClose = intent.getBooleanExtra("isShowClose", true)
            position = intent.getIntExtra("position", 0)
            Logger.d(
                "Exb-WebViewActivity",
                "接收首页的 Title  = $title mPosition = $position mType = $task"
            )
            Logger.d("Exb-WebViewActivity", "接收首页的 Url  = $url")
            Statistics.getInstance().onEvent(this, "count_into_webview") // 记录打开webview的次数
            if (!TextUtils.isEmpty(url)) {
                // Matching URLs override the isShow extra, so the header is hidden for them
                // whatever the caller asked for.
                if (url.contains("youhui.launcher.")) { // 这类页面不显示标题栏
                    isShow = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initWebView() {
        webViewLayout = findViewById(R.id.fl_web_view_layout)
        headerLayout = findViewById(R.id.header_lay)
        if (isShow) {
            setStatusBarColored()
            headerLayout?.visibility = View.VISIBLE
        } else {
            setStatusBarWhite()
            headerLayout?.visibility = View.GONE
        }
        progressBar = findViewById(R.id.id_progress)
        val title = findViewById<TextView>(R.id.title)
        webView = JLWebView(this, this)
        val interaction = JsInteraction()
        // Each URL the page asks to open starts a new instance of this activity with no transition
        // animation. It carries over the current title, task and close-button setting. isShow is
        // not passed, so the new screen uses the extra's default of true unless the URL rule hides
        // the header.
        interaction.setOnOpenUrl { s ->
            runOnUiThread {
                val intent = Intent(this@WebViewActivity, WebViewActivity::class.java)
                val bundle = Bundle()
                bundle.putString("Url", s)
                bundle.putString("Title", this@WebViewActivity.title)
                bundle.putString("Task", task)
                bundle.putBoolean("isShowClose", isShowClose)
                intent.putExtras(bundle)
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
        }
        interaction.setCallback(object : JsCallback {
            override fun onClose() {
                // lifecycleScope runs the block on the main thread and drops it once the activity
                // is destroyed.
                lifecycleScope.launch { this@WebViewActivity.finish() }
            }

            override fun onBackPager() {
                lifecycleScope.launch {
                    if (!goBackIfPossible()) {
                        this@WebViewActivity.finish()
                    }
                }
            }

            override fun onClose(vararg args: String?) {
                lifecycleScope.launch {
                    this@WebViewActivity.finish()
                }
            }
        })
        // The page reaches the bridge as the global object window.android.
        webView?.addJavascriptInterface(interaction, "android")
        title.text = this.title
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        webView?.layoutParams = lp
        webView?.loadUrl(url)
        webView?.setWebLoadingListener(this)
        Logger.d("Exb-WebViewActivity", "loadUrl = $url")
        // Clears the container before adding, so this web view is its only child.
        webViewLayout?.removeAllViews()
        webViewLayout?.addView(webView)
    }

    /**
     * Header mode: status bar in the main colour with light icons.
     */
    private fun setStatusBarColored() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.mainColor)
            .fitsSystemWindows(true)
            .keyboardEnable(true)
            .navigationBarColor("#ffffff")
            .barColorTransform("#ffffff")
            .statusBarDarkFont(false, .2f)
            .init()
    }

    /**
     * Headerless mode: white status bar with dark icons.
     */
    private fun setStatusBarWhite() {
        ImmersionBar.with(this)
            .statusBarColor("#ffffff")
            .fitsSystemWindows(true)
            .keyboardEnable(true)
            .navigationBarColor("#ffffff")
            .barColorTransform("#ffffff")
            .statusBarDarkFont(true, .2f)
            .init()
    }

    /**
     * Always answers the web view's pending file chooser. It passes a single parsed Uri on
     * success, or null when the user cancelled or no data string came back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (webView != null) {
            var results: Array<Uri>? = null
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    val dataString = intent.dataString
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
            }
            webView?.setFileChooserResult(results)
        }
    }

    override fun onBackPressed() {
        // Uses the same history-first rule as the header back button.
        if (!goBackIfPossible()) {
            finish()
        }
    }

    override fun onDestroy() {
        // The web view is destroyed before removal and then cleared, so later lifecycle callbacks
        // see null and do nothing.
        if (webView != null) {
            webView?.destroy()
            webViewLayout?.removeView(webView)
            webView = null
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        if (webView != null) {
            webView?.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun finish() {
        // The header buttons, system back and bridge closes all end here. Listeners therefore get
        // a WebViewEvent tagged "Exb-WebViewActivity" on every call.
        EventBus.getDefault().post(WebViewEvent("Exb-WebViewActivity"))
        super.finish()
    }

    //region WebLoadingListener
    override fun onProgressChanged(webView: WebView, progress: Int) {
        val pb = progressBar ?: return
        // Below 100 the bar shows the percentage, so 40 sets the bar to 40. At 100 the bar is
        // hidden until onPageStarted shows it again for the next page.
        if (progress < 100) {
            pb.progress = progress
        } else {
            pb.visibility = View.GONE
        }
    }

    override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
        val pb = progressBar ?: return
        pb.visibility = View.VISIBLE
    }

    /**
     * The remaining interface callbacks are no-ops here.
     */
    override fun onPageCommitVisible(webView: WebView?, url: String?) = Unit

    override fun onPageFinished(view: WebView, url: String) = Unit

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) = Unit

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) = Unit
    //endregion

    companion object
}
