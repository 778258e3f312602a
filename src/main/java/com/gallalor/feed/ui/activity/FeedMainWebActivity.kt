/*
 * Shows the app's H5 page in one reused web view, with a splash overlay and an error layout on
 * top. initView picks the URL from the top of the shared urlHistory stack or from app config. It
 * takes the web view from the preload holder, attaches it, and loads only when the view is not
 * already on that URL. When a page finishes loading, the listener clears history after a pending
 * load, retries white screens up to three times, shows the web view and removes the splash. JS
 * messages reach handleJsData only on the UI thread and only from the opened URL's origin. Back
 * presses ask the page first, then use web history, then leave.
 */
package com.gallalor.feed.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.JsonUtils
import com.gallalor.common.model.AppConfigModel
import com.gallalor.common.utils.ClickThrottle
import com.gallalor.common.webview.JsInteraction
import com.gallalor.feed.R
import com.gallalor.feed.databinding.ActivityFeedWbLayoutBinding
import com.gallalor.feed.ui.utils.KeyboardUtils
import com.gallalor.feed.ui.utils.WebWhiteChecker
import com.gallalor.feed.ui.web.ExbJsInteraction
import com.gallalor.feed.ui.web.ExbWebJsHandler
import com.gallalor.feed.ui.web.ExbWebView
import com.gallalor.feed.ui.web.ExbWebViewPreloadHolder
import com.gallalor.feed.ui.web.WebFileChooser
import com.gallalor.feed.ui.web.WebPageListener
import com.gallalor.feed.viewmodel.FeedWebViewModel
import com.gallalor.mvvm.base.BaseDbActivity
import java.lang.ref.WeakReference
import java.util.Stack
import kotlin.math.max
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.invisible
import me.hgj.jetpackmvvm.ext.view.visible
import unnamed.AccountHelper
import unnamed.DisplayUtils
import unnamed.ExbLog
import unnamed.JsCallback
import unnamed.JsonChecker
import unnamed.StatusBarUtils

@Route(path = "/library_mvvm/MainActivity")
class FeedMainWebActivity : BaseDbActivity<FeedWebViewModel, ActivityFeedWbLayoutBinding>() {
    /**
     * Created once in initView and kept for later calls such as onNewIntent; it is null until
     * then, so every use is null-safe.
     */
    private var webView: ExbWebView? = null

    /**
     * True when the URL came from urlHistory. It is cleared either at once, when the view is
     * already on that URL, or in onPageFinished after history is cleared, so going back cannot
     * reach the reused view's earlier page.
     */
    private var pendingUrlLoad: Boolean = false

    /** The URL this screen loaded; only pages on its origin may message the app. */
    private var openedUrl: String = ""

    // ------------------------------------------------------------------
    // 生命周期
    // ------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // The companion keeps only a weak reference, so exposing this activity does not keep it
        // alive after it is destroyed.
        activityRef = WeakReference(this)
        // Cutout mode exists from API 28; short-edges layout lets content extend under a notch,
        // matching the transparent status bar set in initView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setupStatusBar()

        // A null config URL becomes empty; if nothing replaces it and this is the task root,
        // restartApp runs below.
        var loadUrl = AppConfigModel.mAppConfigBean.app_h5_url ?: ""
        // peek leaves the entry on the stack, so a later initView call picks the same URL again
        // unless other code changes the stack.
        if (urlHistory.isNotEmpty()) {
            runCatching {
                val target = urlHistory.peek()
                if (!TextUtils.isEmpty(target)) {
                    pendingUrlLoad = true
                    loadUrl = target
                }
            }
        }

        if (webView == null) {
            // The obtained view may already have a parent. It is detached first, because addView
            // throws for a child that has a parent.
            webView = ExbWebViewPreloadHolder.obtain(loadUrl, this)
            if (webView?.parent != null) {
                (webView?.parent as ViewGroup).removeView(webView)
            }
            mDatabind.webContainer.addView(
                webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            // Runs only for a newly obtained view, so listeners and the JS interface are installed
            // once per activity instance.
            initWebView()
        }

        // ClickThrottle rejects repeated taps under the key "reload_btn", so rapid taps do not
        // stack reloads.
        mDatabind.errorLayout.reloadButton.setOnClickListener { _ ->
            if (!ClickThrottle.allow("reload_btn", 300)) return@setOnClickListener
            webView?.reload()
        }

        // An empty URL on a root task leaves nothing to show and nothing to return to, so the app
        // is relaunched through its launcher intent.
        if (TextUtils.isEmpty(loadUrl) && isTaskRoot) {
            restartApp()
        } else {
            // isFinish true means the view already finished a load, so whiteness is checked now,
            // and at 95% or more white the view reloads.
            if (webView?.isFinish == true) {
                webView?.let {
                    WebWhiteChecker.checkWhiteRate(this, it) { rate ->
                        ExbLog.d("WebWhiteChecker", "white rate = $rate")
                        if (rate >= 95.0f) {
                            WebWhiteChecker.prepareReload(it)
                            it.reload()
                        }
                    }
                }
            } else {
                // Kept hidden until onPageFinished reveals it after a 500 delay.
                webView?.invisible()
            }
            // Set before loading, so the same-origin check in the JS listener compares against
            // this URL.
            openedUrl = loadUrl
            // Example: the holder preloaded the config URL and history is empty, so the URLs match
            // and nothing reloads; a different stack top resets isFinish and loads it.
            if (webView?.url != loadUrl) {
                webView?.isFinish = false
                webView?.loadUrl(loadUrl)
            } else if (pendingUrlLoad) {
                pendingUrlLoad = false
            }
            if (webView?.isFinish == true) {
                mDatabind.splashFl.gone()
            } else {
                // The cached bitmap is used once and then nulled; with no bitmap the splash is not
                // made visible here.
                runCatching {
                    if (cachedSplashBitmap != null) {
                        mDatabind.splashFl.background = BitmapDrawable(resources, cachedSplashBitmap)
                        mDatabind.splashFl.visible()
                    }
                    cachedSplashBitmap = null
                }
            }
        }
        ExbLog.d("EXB_TEST", "feed load url ${AppConfigModel.mAppConfigBean.app_h5_url}")
    }

    /**
     * Re-runs initView only when urlHistory has entries; the web view already exists then, so only
     * URL selection, loading and the splash logic take effect.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (urlHistory.isNotEmpty()) {
            initView(intent?.extras)
        }
    }

    /**
     * Once loaded, the page receives "navigoBack" with "{}". Its result is ignored: the callback
     * always tries web history, then exits.
     */
    override fun onBackPressed() {
        if (webView?.isFinish == true) {
            webView?.callHandler("navigoBack", "{}") { result ->
                if (!handleWebBack()) {
                    exitActivity()
                }
            }
        } else {
            exitActivity()
        }
    }

    // ------------------------------------------------------------------
    // WebView 初始化
    // ------------------------------------------------------------------

    private fun initWebView() {
        val wv = webView ?: return

        wv.setWebFileChooser(WebFileChooser(this))

        wv.setWebLoadingListener(object : WebPageListener {

            // Counts consecutive white-screen reloads and resets to 0 after a check under 95%.
            // Example: three white finishes cause three reloads, and a fourth white finish does
            // not reload.
            private var finishCount = 0

            // 页面开始：隐藏错误页
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The view change is launched on lifecycleScope and skipped once the activity is
                // invalid.
                lifecycleScope.launch {
                    if (isActivityInvalid()) return@launch
                    mDatabind.errorLayout.errorTopLayout.invisible()
                }
            }

            // 主机解析、连接、超时错误
            override fun onReceivedError(view: WebView?, req: WebResourceRequest?, err: WebResourceError?) {
                super.onReceivedError(view, req, err)
                // Only these three codes show the error layout. The next onPageStarted, for
                // example from the reload button, hides it again.
                when (err?.errorCode) {
                    WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_TIMEOUT -> {
                        lifecycleScope.launch {
                            if (isActivityInvalid()) return@launch
                            mDatabind.errorLayout.errorTopLayout.visible()
                        }
                    }
                }
            }

            // 页面加载完成
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Only a finish at full progress counts, so earlier finish calls during a load do
                // nothing.
                if (wv.progress >= 100) {
                    // Clearing history here, after the history URL loaded, stops goBack from
                    // returning to the page the reused view showed before.
                    if (pendingUrlLoad) {
                        pendingUrlLoad = false
                        webView?.clearHistory()
                    }
                    // 白屏率过高时重新加载，最多连续重试 3 次
                    WebWhiteChecker.checkWhiteRate(this@FeedMainWebActivity, wv) { rate ->
                        ExbLog.d("WebWhiteChecker", "white rate = $rate")
                        if (rate >= 95.0f) {
                            if (finishCount < 3) {
                                finishCount++
                                WebWhiteChecker.prepareReload(wv)
                                wv.reload()
                            }
                        } else {
                            finishCount = 0
                        }
                    }
                    // The view is revealed after 500 while the splash goes after 1000, so the
                    // splash still covers the reveal.
                    if (wv.visibility != View.VISIBLE) {
                        wv.postDelayed({
                            if (!isActivityInvalid()) {
                                wv.visible()
                            }
                        }, 500)
                    }
                    mDatabind.splashFl.postDelayed({ mDatabind.splashFl.gone() }, 1000)
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, response)
            }
        })

        // Exposed to the page under the name "android" below.
        val jsInteraction: JsInteraction = ExbJsInteraction()
        // Data from the JS interface is handed to the UI thread before it touches views or starts
        // activities, and is dropped when the page shown left the loaded URL's origin.
        jsInteraction.setJsMessageListener { data ->
            runOnUiThread { if (JsInteraction.isSameOrigin(webView?.url, openedUrl)) handleJsData(data, this) }
        }
        // Both onClose overloads exit; onBackPager tries web history first and exits only when
        // there is none.
        jsInteraction.setCallback(object : JsCallback {
            override fun onClose() {
                lifecycleScope.launch {
                    exitActivity()
                }
            }

            override fun onBackPager() {
                lifecycleScope.launch {
                    if (!handleWebBack()) {
                        exitActivity()
                    }
                }
            }

            override fun onClose(vararg args: String?) {
                lifecycleScope.launch {
                    exitActivity()
                }
            }
        })
        wv.addJavascriptInterface(jsInteraction, "android")

        // 绑定 JS 交互
        ExbWebJsHandler.bind(wv, this)
        // Height arrives in pixels. keyUpResize gets true only above 200, so 150 gives false.
        // getKeyBoardHeight gets the height clamped at 0 and converted by DisplayUtils.pxToDp.
        KeyboardUtils.observeKeyboardHeight(this) { height ->
            // 键盘高度变化时通知 H5
            wv.loadUrl("javascript:keyUpResize(${height > 200})")
            webView?.loadUrl("javascript:getKeyBoardHeight(${DisplayUtils.pxToDp(this, max(0, height))})")
        }
    }

    // ------------------------------------------------------------------
    // 内部方法
    // ------------------------------------------------------------------

    private fun handleJsData(data: String, activity: FeedMainWebActivity) {
        // This exact string is a command. Valid JSON opens the titled web screen, with the title
        // bar only when the title is not blank. Anything else is passed unchanged to
        // FeedWebViewActivity.
        if (data == "jumpToDestroyAccount") {
            AccountHelper.jumpToDestroyAccount(activity)
            return
        }
        if (JsonChecker.isValidJson(data)) {
            // Missing keys default to empty, so {"url":"u"} opens u with no title bar.
            val title = JsonUtils.getString(data, "title", "")
            val url = JsonUtils.getString(data, "url", "")
            val titleColor = JsonUtils.getString(data, "titleColor", "")
            val bgColor = JsonUtils.getString(data, "bgColor", "")
            FeedWebViewActivity.startFeedWebView(
                activity, url, title, false, title.isNotBlank(), bgColor, titleColor
            )
        } else {
            // Non-JSON text is passed as the URL argument; only this branch sets the fade
            // transition.
            FeedWebViewActivity.startFeedWebView(activity, data, null, false, false)
            activity.overridePendingTransition(R.anim.verify_activity_fade_in, R.anim.verify_activity_fade_out)
        }
    }

    /**
     * Returns true when the web view consumed the back step, letting callers exit only on false.
     */
    private fun handleWebBack(): Boolean {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
            return true
        }
        return false
    }

    private fun setupStatusBar() {
        StatusBarUtils.setTransparent(this)
    }

    private fun restartApp() {
        startActivity(packageManager.getLaunchIntentForPackage(packageName))
        finish()
    }

    private fun exitActivity() {
        // As task root, the task goes to the background instead of finishing, which keeps the web
        // view state; it finishes only if the move fails.
        if (isTaskRoot) {
            val moved = moveTaskToBack(true)
            if (!moved) finish()
        } else {
            finish()
        }
    }

    /**
     * Static state shared by every instance: urlHistory is read by initView and onNewIntent, and
     * cachedSplashBitmap is consumed by the first initView that finds it.
     */
    companion object {
        val urlHistory = Stack<String>()

        var cachedSplashBitmap: Bitmap? = null

        var activityRef: WeakReference<Activity> = WeakReference(null)
            /**
             * Only this class assigns the reference; other code can only read it.
             */
            private set
    }
}
