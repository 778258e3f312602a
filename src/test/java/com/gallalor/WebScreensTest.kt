/*
 * Robolectric tests of the two secondary web screens: the extras they read, title bar and
 * progress, back and close, messages from the page's bridge, downloads, file picking and the event
 * they post on closing. feedPage starts FeedWebViewActivity the way app code does, through
 * startFeedWebView called from a throwaway activity, and then builds the intent that call
 * recorded. chooseFile drives the chrome client's file chooser end to end, from the picker request
 * the screen starts to the result the test feeds back.
 */
package com.gallalor

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.gallalor.common.event.WebViewEvent
import com.gallalor.common.webview.JsInteraction
import com.gallalor.common.webview.WebViewActivity
import com.gallalor.feed.R
import com.gallalor.feed.ui.activity.FeedWebViewActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebScreensTest {

    /**
     * The arguments go to startFeedWebView in this order, and the fourth one is always true here.
     */
    private fun feedPage(url: String, title: String? = null, header: Boolean = false, bg: String? = null, fg: String? = null) =
        Robolectric.buildActivity(Activity::class.java).setup().get().let {
            FeedWebViewActivity.startFeedWebView(it, url, title, true, header, bg, fg)
            startNext(it, FeedWebViewActivity::class.java)
        }

    /**
     * The screen's WebView is the first child of fl_web_view_layout.
     */
    private fun web(activity: Activity) = webViewIn<WebView>(activity, R.id.fl_web_view_layout)

    /** Asks the page's file chooser for a file, picks uri, and returns what the page got. */
    private fun chooseFile(activity: Activity, uri: Uri): Array<Uri>? {
        // Set by the callback the screen invokes with its result; stays null if the callback is
        // never called.
        var picked: Array<Uri>? = null
        // Asks for one image file without capture; createIntent gives a GET_CONTENT intent for
        // images.
        val params = object : FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // Returning true means the screen keeps the callback and will answer it later.
        assertTrue(shadowOf(web(activity)).webChromeClient.onShowFileChooser(web(activity), ValueCallback { picked = it }, params))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // The picker's result comes back as RESULT_OK with uri as its data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        return picked
    }

    @Test
    fun feedPageShowsItsUrlTitleColoursAndProgress() {
        val page = feedPage("http://127.0.0.1/a?x=1&amp;y=2", "T", true, "#000000", "#ff0000")
        // The &amp; entity in the URL is turned into a plain & before loading.
        assertEquals("http://127.0.0.1/a?x=1&y=2", shadowOf(web(page)).lastLoadedUrl)
        val title = page.findViewById<TextView>(R.id.title)
        assertEquals("T", title.text.toString())
        // The colour strings are parsed: #ff0000 gives Color.RED text, #000000 a Color.BLACK
        // header.
        assertEquals(Color.RED, title.currentTextColor)
        val header = page.findViewById<View>(R.id.header_lay)
        assertEquals(View.VISIBLE, header.visibility)
        assertEquals(Color.BLACK, (header.background as ColorDrawable).color)
        val progress = page.findViewById<ProgressBar>(R.id.id_progress)
        // Progress below 100 shows on the bar, and 100 hides it.
        shadowOf(web(page)).webChromeClient.onProgressChanged(web(page), 40)
        assertEquals(40, progress.progress)
        shadowOf(web(page)).webChromeClient.onProgressChanged(web(page), 100)
        assertEquals(View.GONE, progress.visibility)
        assertEquals(View.GONE, feedPage("http://youhui.launcher.x/p", "T", true).findViewById<View>(R.id.header_lay).visibility)
        assertEquals(View.VISIBLE, feedPage("http://127.0.0.1/p", "T", true).findViewById<View>(R.id.header_lay).visibility)
    }

    @Test
    fun feedPageBackWalksHistoryToTheFirstUrlThenCloses() {
        val page = feedPage("http://127.0.0.1/first")
        web(page).loadUrl("http://127.0.0.1/second")
        shadowOf(web(page)).setCanGoBack(true)
        // Away from the first URL with canGoBack true, back goes back in web history and the
        // screen stays.
        page.onBackPressed()
        assertEquals(1, shadowOf(web(page)).goBackInvocations)
        assertFalse(page.isFinishing)
        web(page).loadUrl("http://127.0.0.1/first")
        // Back on the first URL, back closes the screen even though canGoBack is still true.
        page.onBackPressed()
        assertTrue(page.isFinishing)
        val other = feedPage("http://127.0.0.1/first")
        // The close icon finishes the screen at once.
        other.findViewById<View>(R.id.closeIv).performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun feedPageMessagesDownloadsAndFiles() {
        val page = feedPage("http://127.0.0.1/first")
        val js = shadowOf(web(page)).getJavascriptInterface("android") as JsInteraction
        // A JSON message opens a new screen with url and title as its Url and Title extras.
        js.postMessage("""{"url":"http://127.0.0.1/j","title":"J"}""")
        idle()
        val json = shadowOf(page).nextStartedActivity
        assertEquals(listOf("http://127.0.0.1/j", "J"), listOf(json.getStringExtra("Url"), json.getStringExtra("Title")))
        // A plain URL message opens it the same way.
        js.postMessage("http://127.0.0.1/t")
        idle()
        assertEquals("http://127.0.0.1/t", shadowOf(page).nextStartedActivity.getStringExtra("Url"))
        // On another host, recallAuth and URL messages are both ignored: nothing starts and the
        // page stays open.
        web(page).loadUrl("http://other.example/p")
        js.postMessage("recallAuth")
        js.postMessage("http://127.0.0.1/t")
        idle()
        assertNull(shadowOf(page).nextStartedActivity)
        assertFalse(page.isFinishing)
        // A download opens its URL in an ACTION_VIEW intent for another app.
        shadowOf(web(page)).downloadListener.onDownloadStart("http://127.0.0.1/f.apk", "", "", "", 1)
        val browser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1/f.apk", browser.action to browser.dataString)
        val file = Uri.parse("content://files/1")
        // The picked content URI reaches the page unchanged, as a one-element array.
        assertArrayEquals(arrayOf(file), chooseFile(page, file))
    }

    /**
     * Collects every WebViewEvent posted while it is registered on the default EventBus.
     */
    class Events {
        val seen = mutableListOf<WebViewEvent>()

        @Subscribe
        fun on(event: WebViewEvent) {
            seen += event
        }
    }

    @Test
    fun webViewActivityJobs() {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("Url", "http://127.0.0.1/w").putExtra("Title", "W")
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("W", page.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("http://127.0.0.1/w", shadowOf(web(page)).lastLoadedUrl)
        // A page start followed by progress 30 shows 30 on the bar.
        shadowOf(web(page)).webViewClient.onPageStarted(web(page), "http://127.0.0.1/w", null)
        shadowOf(web(page)).webChromeClient.onProgressChanged(web(page), 30)
        assertEquals(30, page.findViewById<ProgressBar>(R.id.id_progress).progress)
        val file = Uri.parse("content://files/2")
        assertArrayEquals(arrayOf(file), chooseFile(page, file))
        val js = shadowOf(web(page)).getJavascriptInterface("android") as JsInteraction
        // openUrl starts a new screen with that URL as its Url extra.
        js.openUrl("http://127.0.0.1/next")
        idle()
        assertEquals("http://127.0.0.1/next", shadowOf(page).nextStartedActivity.getStringExtra("Url"))
        shadowOf(web(page)).setCanGoBack(true)
        js.backPager()
        idle()
        assertEquals(1, shadowOf(web(page)).goBackInvocations)
        // Registered only around close(), so seen holds just what close posts.
        val events = Events().also { EventBus.getDefault().register(it) }
        js.close()
        idle()
        EventBus.getDefault().unregister(events)
        assertTrue(page.isFinishing)
        // close finishes the page and posts one WebViewEvent carrying that fixed name.
        assertEquals(listOf(WebViewEvent("Exb-WebViewActivity")), events.seen)
    }
}
