/*
 * Robolectric tests of the main feed screen: which URL it loads, when the splash gives way to the
 * web view, error and blank-page reloads, back handling, messages from the page's JavaScript
 * bridge and keyboard height. Each test opens a fresh activity and drives its WebView through the
 * clients its shadow stored, then runs the paused main looper so posted work happens. The config,
 * the URL history and the preload holder are static and outlive an activity, so reset() restores
 * all three before every test.
 */
package com.gallalor

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebViewClient
import com.gallalor.common.bean.AppConfigBean
import com.gallalor.common.model.AppConfigModel
import com.gallalor.common.webview.JsInteraction
import com.gallalor.feed.R
import com.gallalor.feed.ui.activity.FeedMainWebActivity
import com.gallalor.feed.ui.activity.FeedWebViewActivity
import com.gallalor.feed.ui.web.ExbWebView
import com.gallalor.feed.ui.web.ExbWebViewPreloadHolder
import com.gallalor.splash.SplashActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class FeedMainWebTest {
    /**
     * Home page put into the config by reset(); with an empty urlHistory the screen must load
     * exactly this.
     */
    private val home = "http://127.0.0.1:18087/h5/index.html"

    @Before
    fun reset() {
        // The second URL is the destroy-account page that the jumpToDestroyAccount message must
        // open.
        AppConfigModel.mAppConfigBean = AppConfigBean(home, "http://127.0.0.1:18087/h5/destroy_account.html")
        // A URL pushed by one test would otherwise replace the home page in the next.
        FeedMainWebActivity.urlHistory.clear()
        // Clearing the holder's private webView field by reflection makes every test begin without
        // a reused view.
        ExbWebViewPreloadHolder::class.java.getDeclaredField("webView").apply { isAccessible = true }
            .set(ExbWebViewPreloadHolder, null)
    }

    /**
     * setup() runs create, start, resume and visible, so the load has already begun when a test
     * looks.
     */
    private fun open() = Robolectric.buildActivity(FeedMainWebActivity::class.java).setup().get()

    private fun web(activity: FeedMainWebActivity) = webViewIn<ExbWebView>(activity, R.id.web_container)

    /**
     * Moves the main looper's clock on by ms and runs whatever was posted with a delay up to that
     * point.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * A full load as the screen sees it: progress 100 from the chrome client, then onPageFinished
     * from the view client, then the posted reactions.
     */
    private fun finishPage(webView: ExbWebView) {
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
        idle()
    }

    @Test
    fun loadsTheConfiguredPageAndDropsTheSplashOnceFinished() {
        // With a cached splash image, splash_fl stays visible and the web view invisible until the
        // page finishes.
        FeedMainWebActivity.cachedSplashBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val activity = open()
        val webView = web(activity)
        val splash = activity.findViewById<View>(R.id.splash_fl)
        assertEquals(home, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.INVISIBLE, webView.visibility)
        assertEquals(View.VISIBLE, splash.visibility)
        finishPage(webView)
        // The checks come only after 1000 ms of looper time, so the swap may be posted with a
        // delay up to that long.
        later(1000)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, splash.visibility)
        // A second screen in the same test is given the very same WebView instance.
        assertSame(webView, web(open()))
    }

    @Test
    fun urlHistoryOverridesTheConfigAndClearsBackHistoryOnceLoaded() {
        FeedMainWebActivity.urlHistory.push("http://127.0.0.1:18087/h5/other.html")
        val webView = web(open())
        assertEquals("http://127.0.0.1:18087/h5/other.html", shadowOf(webView).lastLoadedUrl)
        // Back history is cleared once the load finishes, not when it starts.
        assertFalse(shadowOf(webView).wasClearHistoryCalled())
        finishPage(webView)
        assertTrue(shadowOf(webView).wasClearHistoryCalled())
    }

    @Test
    fun noUrlRelaunchesTheApp() {
        // An empty bean has no home URL, so the screen finishes itself and starts SplashActivity.
        AppConfigModel.mAppConfigBean = AppConfigBean()
        val activity = open()
        assertTrue(activity.isFinishing)
        startNext(activity, SplashActivity::class.java)
    }

    @Test
    fun networkErrorShowsTheErrorLayoutWhoseButtonReloadsAtMostEvery300ms() {
        val activity = open()
        val webView = web(activity)
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        val errorLayout = activity.findViewById<View>(R.id.error_layout)
        // The request is null here, and the error layout still shows.
        shadowOf(webView).webViewClient.onReceivedError(webView, null, error)
        idle()
        assertEquals(View.VISIBLE, errorLayout.visibility)
        val reload = activity.findViewById<View>(R.id.reload_button)
        // Two clicks with no time between them give one reload, because clicks closer than 300 ms
        // to the last accepted one are dropped.
        reload.performClick()
        reload.performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        // After 300 ms a click is accepted again.
        later(300)
        reload.performClick()
        assertEquals(2, shadowOf(webView).reloadInvocations)
        // A new page start hides the error layout, to INVISIBLE rather than GONE.
        shadowOf(webView).webViewClient.onPageStarted(webView, home, null)
        idle()
        assertEquals(View.INVISIBLE, errorLayout.visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pixels are drawn for real
    fun blankPageIsReloadedAtMostThreeTimesInARow() {
        val webView = web(open())
        // Five finished loads of a blank page give only three reloads, so reloads stop at three in
        // a row.
        repeat(5) { finishPage(webView) }
        assertEquals(3, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun backAsksThePageThenWebHistoryThenLeaves() {
        val activity = open()
        val webView = web(activity)
        // Before the page has finished, back evaluates no script at all.
        activity.onBackPressed()
        assertEquals(null, shadowOf(webView).lastEvaluatedJavascript)
        finishPage(webView)
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals("navigoBack({})", shadowOf(webView).lastEvaluatedJavascript)
        // A "null" answer from the page means it did not handle back, so the screen goes back in
        // web history and stays open.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun pageMessagesOpenScreens() {
        val activity = open()
        // The bridge object registered under the name that page scripts call, "android".
        val js = shadowOf(web(activity)).getJavascriptInterface("android") as JsInteraction
        fun opened(message: String): Intent {
            js.postMessage(message)
            idle()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(FeedWebViewActivity::class.java.name, intent.component!!.className)
            return intent
        }
        assertEquals("http://127.0.0.1:18087/h5/destroy_account.html", opened("jumpToDestroyAccount").getStringExtra("Url"))
        // url, title, bgColor and titleColor land in the Url, Title, TitleBgColor and TitleColor
        // extras; a non-blank title sets isShow true, a blank one false.
        val json = opened("""{"url":"http://127.0.0.1/a","title":"T","bgColor":"#000000","titleColor":"#ffffff"}""")
        assertEquals(listOf("http://127.0.0.1/a", "T", "#000000", "#ffffff"),
            listOf("Url", "Title", "TitleBgColor", "TitleColor").map { json.getStringExtra(it) })
        assertTrue(json.getBooleanExtra("isShow", false))
        assertFalse(opened("""{"url":"http://127.0.0.1/a","title":" "}""").getBooleanExtra("isShow", true))
        // A message that is not JSON is taken as the URL itself, with isShow false.
        val plain = opened("http://127.0.0.1/b")
        assertEquals("http://127.0.0.1/b", plain.getStringExtra("Url"))
        assertFalse(plain.getBooleanExtra("isShow", true))
        // Once the view is on another host, the same message starts nothing.
        web(activity).loadUrl("http://other.example/p")
        js.postMessage("jumpToDestroyAccount")
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(web(activity)).setCanGoBack(true)
        js.backPager()
        idle()
        assertEquals(1, shadowOf(web(activity)).goBackInvocations)
    }

    @Test
    fun keyboardHeightReachesThePage() {
        val activity = open()
        val webView = web(activity)
        val decor = activity.window.decorView
        // Growing the decor by 600 px and dispatching a global layout makes the screen load
        // javascript:getKeyBoardHeight(600); shrinking it back reports 0.
        decor.layout(0, 0, decor.width, decor.height + 600)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals("javascript:getKeyBoardHeight(600)", shadowOf(webView).lastLoadedUrl)
        decor.layout(0, 0, decor.width, decor.height - 600)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals("javascript:getKeyBoardHeight(0)", shadowOf(webView).lastLoadedUrl)
    }
}
