/*
 * Shows one web page in an ExbWebView with an optional coloured header, a progress bar and back
 * and close buttons. startFeedWebView packs the URL, title, colours and flags into intent extras
 * under the Launcher keys. initView then calls parseIntent to fill the fields from those extras,
 * and only afterwards calls initWebView, which reads those fields to build the header, load the
 * page and wire the JS bridge, page listeners and keyboard observer. Messages from the page can
 * close this screen, step back through its history, recall auth or open another instance of this
 * activity. onDestroy detaches and destroys the WebView and clears the reference, so later
 * callbacks see null.
 */
package com.gallalor.feed.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.DownloadListener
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

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.JsonUtils
import com.gallalor.common.webview.JsInteraction
import com.gallalor.feed.R
import com.gallalor.feed.ui.utils.KeyboardUtils
import com.gallalor.feed.ui.web.ExbWebJsHandler
import com.gallalor.feed.ui.web.ExbWebView
import com.gallalor.feed.ui.web.WebFileChooser
import com.gallalor.feed.ui.web.WebPageListener
import com.gallalor.mvvm.base.BaseNoDbActivity
import com.gyf.immersionbar.ImmersionBar

import java.net.URLDecoder

import kotlinx.coroutines.launch

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

import unnamed.AppLog
import unnamed.AuthManager
import unnamed.DisplayUtils
import unnamed.JsCallback
import unnamed.StatusBarUtils

/**
 * 资讯详情
 */
class FeedWebViewActivity : BaseNoDbActivity<BaseViewModel>(),
    WebPageListener, DownloadListener {

    /**
     * 进度条
     */
    private var mProgressBar: ProgressBar? = null

    /**
     * 头部 title
     */
    private var mTitleTV: TextView? = null
    private var mBackIV: ImageView? = null
    private var mCloseIV: ImageView? = null
    /**
     * Read from the extra IS_SHOW_CLOSE, which defaults to true when absent, though
     * startFeedWebView always writes it; if parseIntent throws before reaching it, this keeps
     * false.
     */
    private var isShowClose: Boolean = false

    /**
     * 页面标题
     */
    private var mTitle: String? = ""

    /**
     * 页面链接
     */
    private var mUrl = ""
    private var context: Context? = null
    /**
     * Both colour strings hold only values Color.parseColor accepted in parseIntent; anything else
     * is stored as null.
     */
    private var mTitleColor: String? = ""
    private var mTitleBgColor: String? = ""
    private var mWebView: ExbWebView? = null
    private var mWebViewLayout: RelativeLayout? = null
    private var mHeaderLay: RelativeLayout? = null
    /**
     * Whether the header is shown; forced false when the URL contains "youhui.launcher.", whatever
     * the extra says.
     */
    private var isShow: Boolean = false
    private val TAG = "DT-WebViewActivity"
    /**
     * These four come from extras that startFeedWebView never writes, so they keep their defaults
     * unless a caller sets those keys itself.
     */
    private var mType: String? = ""
    private var viewTime: Int = 0
    private var hasGot: Boolean = false
    private var mPosition = 0

    /**
     * Must run after parseIntent, since it reads isShow, the title, the colours and mUrl; a
     * visible header gets a coloured immersion bar, a hidden one only a transparent status bar.
     */
    private fun initWebView() {
        mWebViewLayout = findViewById(R.id.fl_web_view_layout);
        mHeaderLay = findViewById(R.id.header_lay);
        if (isShow) {
            initImmersionBar();
            mHeaderLay?.visibility = View.VISIBLE;
        } else {
            setupStatusBar();
            mHeaderLay?.visibility = View.GONE;
        }

        mProgressBar = findViewById(R.id.id_progress)
        mTitleTV = findViewById(R.id.title)
        // The WebView is built in code, not inflated, and is placed into fl_web_view_layout
        // further down.
        mWebView = ExbWebView(this);
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTV?.text = mTitle
        }

        // parseColor cannot throw here, because parseIntent already dropped colours that fail to
        // parse.
        if (!mTitleBgColor.isNullOrEmpty()) {
            mHeaderLay?.setBackgroundColor(Color.parseColor(mTitleBgColor));
        }

        if (!mTitleColor.isNullOrEmpty()) {
            mTitleTV?.setTextColor(Color.parseColor(mTitleColor));
            // Tinting only takes effect because initView looks up the back and close icons before
            // calling this method.
            mBackIV?.drawable?.setTint(Color.parseColor(mTitleColor))
            mCloseIV?.drawable?.setTint(Color.parseColor(mTitleColor))

        }
        val mWebViewLp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        mWebView?.layoutParams = mWebViewLp
        mWebView?.loadUrl(mUrl);
        val jsInteraction = JsInteraction()
        // Both onClose overloads finish the screen, and onBackPager steps back through page
        // history or finishes when there is none; lifecycleScope runs these on the main thread and
        // cancels them once the activity is destroyed.
        jsInteraction.setCallback(object : JsCallback {
            override fun onClose() {
                lifecycleScope.launch {
                    // 线程：主线程
                    finish()
                }
            }

            override fun onBackPager() {
                lifecycleScope.launch {
                    // 线程：主线程
                    if (!goBackInWebView()) {
                        finish()
                    }
                }
            }

            override fun onClose(vararg args: String?) {
                lifecycleScope.launch {
                    // 线程：主线程
                    finish()
                }
            }


        })
        // The message is dropped unless the current page has the same origin as the start URL. The
        // text "recallAuth" triggers auth, and text Gson parses opens a new screen whose header
        // shows only for a non-blank title. Other non-empty text is opened as a URL with no
        // header, for example {"url":"u","title":""} opens u headerless, and empty text does
        // nothing.
        jsInteraction.setJsMessageListener { data ->
            runOnUiThread {
                // Only a page on the origin this screen opened may message the app.
                if (!JsInteraction.isSameOrigin(mWebView?.url, mUrl)) return@runOnUiThread
                if ("recallAuth" == data)
                    AuthManager.recallAuth(this@FeedWebViewActivity)
                else if (data.isValidJson()) {
                    val title = JsonUtils.getString(data, "title", "")
                    val url = JsonUtils.getString(data, "url", "")
                    val titleColor = JsonUtils.getString(data, "titleColor", "")
                    val bgColor = JsonUtils.getString(data, "bgColor", "")
                    startFeedWebView(
                        this@FeedWebViewActivity,
                        url,
                        title,
                        false,
                        title.isNotBlank(),
                        bgColor,
                        titleColor
                    )
                } else if (!TextUtils.isEmpty(data)) {
                    startFeedWebView(
                        this@FeedWebViewActivity,
                        data,
                        null,
                        false,
                        false
                    );
                }
            }
        }

        // Page scripts reach jsInteraction as the global object "android"; ExbWebJsHandler binds
        // further handlers to the same WebView.
        mWebView?.addJavascriptInterface(jsInteraction, "android")
        mWebView?.setWebLoadingListener(this@FeedWebViewActivity)
        mWebView?.setDownloadListener(this@FeedWebViewActivity)
        mWebView?.setWebFileChooser(WebFileChooser(this@FeedWebViewActivity))
        mWebView?.let {
            ExbWebJsHandler.bind(it, this@FeedWebViewActivity)
        }
        AppLog.d(TAG, "loadUrl = $mUrl")

        // The container is emptied first, so it only ever holds this one WebView.
        mWebViewLayout?.removeAllViews()
        mWebViewLayout?.addView(mWebView)
        // Negative heights are clamped to 0 before conversion, and more than 200px counts as
        // visible: 150px sends keyUpResize(false), 900px sends keyUpResize(true). The page must
        // define both JS functions.
        KeyboardUtils.observeKeyboardHeight(this) { keyboardHeightPx ->
            if (isDestroyed || isFinishing) return@observeKeyboardHeight
            val keyboardHeightDp = DisplayUtils.pxToDp(this, Math.max(0, keyboardHeightPx))
            // 高度超过 200px 视为键盘弹出
            val keyboardVisible = keyboardHeightPx > 200
            mWebView?.loadUrl("javascript:keyUpResize($keyboardVisible)")
            mWebView?.loadUrl("javascript:getKeyBoardHeight($keyboardHeightDp)")
        }
    }

    /**
     * Hands the URL to whatever external app handles a browsable VIEW intent.
     */
    private fun openInBrowser(url: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    /**
     * With history, it goes back only while the decoded current URL differs from mUrl, so once the
     * start page is showing the screen finishes even if history remains. For example, with start
     * a/x, being on a/y goes back, while being on a/x finishes.
     */
    private fun goBack() {
        mWebView?.let {
            if (it.canGoBack()) {
                Log.e(TAG, "primary-url:${mUrl}");
                val curLoadUrl = URLDecoder.decode(mWebView?.url);
                Log.e(TAG, "curLoadUrl:$curLoadUrl");
                if (mWebView != null && !TextUtils.isEmpty(curLoadUrl) && !TextUtils.isEmpty(mUrl) && mUrl != curLoadUrl) {
                    mWebView?.goBack();
                } else {
                    finish();
                }
                return;
            }
        }

        finish();
    }

    /**
     * One colour drives the status bar, the navigation bar and the colour transform, and white is
     * used when none was given; fitsSystemWindows keeps content below the bar.
     */
    private fun initImmersionBar() {
        StatusBarUtils.setTransparent(this)
        // A header shown without a colour keeps white bars; ImmersionBar can't parse an empty colour.
        val barColor = mTitleBgColor.takeUnless { it.isNullOrEmpty() } ?: "#ffffff"
        ImmersionBar.with(this)
            .statusBarColor(barColor)
            .fitsSystemWindows(true)
            .keyboardEnable(true)
            .navigationBarColor(barColor)
            .barColorTransform(barColor)
            .statusBarDarkFont(false, 0.2f)
            .init()
    }

    /**
     * Used when the header is hidden, so the page draws under a transparent status bar.
     */
    fun setupStatusBar() {
        StatusBarUtils.setTransparent(this)
    }

    /**
     * 解析传过来的数据
     */
    private fun parseIntent() {
        // Everything runs inside one try block, so a failure leaves the later fields unset. For
        // example, a missing Url extra throws at the !!, mUrl stays "" and isShow, isShowClose and
        // mPosition keep false, false and 0.
        try {
            val mIntent = intent
            if (mIntent != null) {
                mTitle = mIntent.getStringExtra(Launcher.DATA_TITLE)
                // A colour that doesn't parse counts as none given.
                mTitleBgColor = mIntent.getStringExtra(Launcher.DATA_TITLE_BG_COLOR).takeIf { runCatching { Color.parseColor(it) }.isSuccess }
                mTitleColor = mIntent.getStringExtra(Launcher.DATA_TITLE_COLOR).takeIf { runCatching { Color.parseColor(it) }.isSuccess }

                mType = mIntent.getStringExtra(Launcher.DATA_TASK)
                viewTime = mIntent.getIntExtra(Launcher.DATA_VIEW_TIME, 0)
                hasGot = mIntent.getBooleanExtra(Launcher.DATA_HASGOT, false)
                // HTML-escaped ampersands are restored, so "p?a=1&amp;b=2" loads as "p?a=1&b=2".
                mUrl = mIntent.getStringExtra(Launcher.DATA_URL)!!.replace("&amp;", "&")
                isShow = mIntent.getBooleanExtra(Launcher.IS_SHOW, true)
                isShowClose = mIntent.getBooleanExtra(Launcher.IS_SHOW_CLOSE, true)
                mPosition = mIntent.getIntExtra(Launcher.DATA_POSITION, 0)

                AppLog.d(
                    TAG,
                    "接收首页的 Title  = " + mTitle + " mPosition = " + mPosition + " mType = " + mType
                )
                AppLog.d(
                    TAG,
                    "接收首页的 TitleBgColor  = " + mTitleBgColor + " mPosition = " + mPosition + " mType = " + mType
                )
                AppLog.d(
                    TAG,
                    "接收首页的 TitleColor  = " + mTitleColor + " mPosition = " + mPosition + " mType = " + mType
                )
                AppLog.d(TAG, "接收首页的 Url  = " + mUrl)

                if (!TextUtils.isEmpty(mUrl) && mUrl.contains("youhui.launcher.")) {
                    isShow = false
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The system back key takes the same path as the header back button.
     */
    override fun onBackPressed() {
        goBack();
    }

    /**
     * Called from the page's onBackPager. Unlike goBack, it steps back whenever history exists
     * without comparing against the start URL, and returns false so the caller finishes.
     */
    private fun goBackInWebView(): Boolean {
        val hitTestResult = mWebView!!.hitTestResult
        Log.e("wenjie","hitTestResult:$hitTestResult");
        if (mWebView != null && mWebView!!.canGoBack()) {
            mWebView!!.goBack()
            return true
        }
        return false
    }

    /**
     * The layout must provide fl_web_view_layout, header_lay, id_progress, title, btn_back and
     * closeIv.
     */
    override fun layoutId() = R.layout.activity_feed_webview_layout

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (mWebView != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = data.dataString
                if (result != null) {
                    val imageUri = Uri.parse(result)
                }
            }
        }
    }

    /**
     * The cutout mode is set before super.onCreate, so on API 28 and up the window can draw into
     * the notch area before content is laid out.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 允许内容延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Order matters: parseIntent fills the fields, the buttons are found so initWebView can tint
     * them, and only then is the WebView built.
     */
    override fun initView(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.verify_activity_fade_in, 0)
        context = this
        parseIntent()
        mBackIV = findViewById<ImageView>(R.id.btn_back)
        mCloseIV = findViewById<ImageView>(R.id.closeIv)
        mBackIV?.setVisibility(View.VISIBLE)
        mCloseIV?.setVisibility(if (isShowClose) View.VISIBLE else View.GONE)
        mBackIV?.setOnClickListener { goBack() }
        mCloseIV?.setOnClickListener { finish() }
        initWebView()
    }

    /**
     * Pausing and resuming are forwarded so the page's timers and media follow the activity.
     */
    override fun onPause() {
        super.onPause()
        mWebView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mWebView?.onResume()
    }


    /**
     * The WebView is removed from its container before destroy, and the field is nulled so
     * callbacks that use mWebView?. become no-ops.
     */
    override fun onDestroy() {
        mWebView?.let {
            mWebViewLayout?.removeView(it)
            it.destroy()
            mWebView = null
        }
        super.onDestroy();
    }

    /**
     * The progress bar reappears at each page start; onProgressChanged updates it below 100 and
     * hides it at 100.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (mProgressBar != null) {
            mProgressBar?.visibility = View.VISIBLE
        }
    }

    override fun onProgressChanged(view: WebView?, progress: Int) {
        val bar = mProgressBar ?: return
        if (progress < 100) {
            bar.progress = progress
        } else {
            bar.visibility = View.GONE
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
    }


    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    /**
     * Downloads never run in the WebView; any non-empty URL is passed to an external app through
     * openInBrowser.
     */
    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        AppLog.d("X5WebView", "onDownloadStart url = $url")
        if (!TextUtils.isEmpty(url)) {
            openInBrowser(url)
        }
    }

    /**
     * startFeedWebView writes these extra keys and parseIntent reads them, so both must use the
     * same constants.
     */
    private object Launcher {

        const val DATA_TITLE = "Title"
        const val DATA_TITLE_BG_COLOR = "TitleBgColor"
        const val DATA_TITLE_COLOR = "TitleColor"
        const val DATA_URL = "Url"
        const val DATA_TASK = "Task"
        const val DATA_VIEW_TIME = "ViewTime"
        const val DATA_HASGOT = "HasGot"
        const val DATA_POSITION = "position"
        const val IS_SHOW = "isShow"
        const val IS_SHOW_CLOSE = "isShowClose"

    }

    companion object {

        /**
         * A null context does nothing. Omitted colours arrive as null, which parseIntent treats as
         * no colour, and isShowHeader becomes IS_SHOW.
         */
        fun startFeedWebView(
            context: Context?,
            url: String?,
            title: String?,
            isShowClose: Boolean,
            isShowHeader: Boolean,
            titleBgColor: String? = null,
            titleColor: String? = null
        ) {
            if (context == null) return
            val intent = Intent(context, FeedWebViewActivity::class.java)
            intent.putExtra(Launcher.DATA_URL, url)

            intent.putExtra(Launcher.DATA_TITLE, title)
            intent.putExtra(Launcher.DATA_TITLE_BG_COLOR, titleBgColor)
            intent.putExtra(Launcher.DATA_TITLE_COLOR, titleColor)

            intent.putExtra(Launcher.IS_SHOW_CLOSE, isShowClose)
            intent.putExtra(Launcher.IS_SHOW, isShowHeader)
            context.startActivity(intent)
        }
    }

    /**
     * Returns true when Gson yields a non-null value; any parse exception is caught and yields
     * false.
     */
    fun String.isValidJson(): Boolean {
        runCatching {
            return GsonUtils.fromJson(this, Any::class.java) != null
        }.onFailure { }
        return false
    }
}
