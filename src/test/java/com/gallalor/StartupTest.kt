/*
 * Robolectric tests of first start: the consent dialog on the splash screen, what ticking,
 * agreeing and declining do, the links in the agreement text, how config failures reach the user,
 * and how a page withdraws consent. Each test gets a local config server, whose queries list shows
 * whether and how often the app asked for config. The stored flag KEY_SHOW_GUIDE in SpUtils holds
 * consent: true means the dialog shows on launch, and agreeing sets it false. Work finishing on
 * other threads is awaited with waitFor.
 */
package com.gallalor

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.AnimationSet
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.gallalor.common.app.AppInitModel
import com.gallalor.common.app.AppKT
import com.gallalor.common.event.AppViewModel
import com.gallalor.common.model.AppConfigModel
import com.gallalor.common.webview.JsInteraction
import com.gallalor.common.webview.WebViewActivity
import com.gallalor.feed.ui.activity.FeedMainWebActivity
import com.gallalor.feed.ui.activity.FeedWebViewActivity
import com.gallalor.splash.R
import com.gallalor.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfigListener
import unnamed.SpUtils

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private var server = startConfigServer()

    @After
    fun stop() = server.stop()

    /**
     * Clicks a view inside the window of the latest dialog.
     */
    private fun click(id: Int) = dialogView().findViewById<View>(id).performClick()

    @Test
    fun agreeWithoutTheTickShakesTheBoxAndWaits() {
        launch()
        val box = dialogView().findViewById<View>(R.id.check_box)
        // Without the tick, agreeing only shakes the box and shows a toast: the dialog stays,
        // consent stays unset and no config is requested.
        click(R.id.btn_agree)
        assertTrue(box.animation is AnimationSet)
        assertEquals("请先勾选同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(SpUtils.getBoolean("KEY_SHOW_GUIDE", true))
        assertTrue(server.queries.isEmpty())
    }

    @Test
    fun agreeWithTheTickInitsAndOpensTheMainScreen() {
        val splash = launch()
        // Tapping check_area ticks the box.
        click(R.id.check_area)
        click(R.id.btn_agree)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(SpUtils.getBoolean("KEY_SHOW_GUIDE", true))
        // The agree event is only logged by StatsManager, so the log is where it can be seen.
        assertTrue(ShadowLog.getLogsForTag("StatsManager").any { it.msg.contains("count_xieyi_agree") })
        waitFor { splash.isFinishing }
        // Exactly one config request is made, with an empty oaid parameter, and the stored OAID is
        // empty as well.
        assertEquals(listOf("oaid="), server.queries)
        assertEquals("", AppInitModel.getOaid())
        assertEquals("http://127.0.0.1:18087/h5/index.html", AppConfigModel.mAppConfigBean.app_h5_url)
        startNext(splash, FeedMainWebActivity::class.java)
        // A later launch skips the agreement and inits at once.
        val later = launch()
        // The shown-dialog list still counts only the first launch's dialog, so the later launch
        // showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        waitFor { later.isFinishing }
        startNext(later, FeedMainWebActivity::class.java)
    }

    @Test
    fun declineAsksAgainThenOffersToExit() {
        val splash = launch()
        click(R.id.btn_cancel)
        // The first decline asks again with the tick group hidden and the re-agreement text shown.
        assertEquals(View.GONE, dialogView().findViewById<View>(R.id.check_group).visibility)
        assertTrue(texts(dialogView()).contains(app.getString(R.string.user_re_agreement)))
        // The second decline offers to exit, and confirming closes the dialog and finishes the
        // splash.
        click(R.id.btn_cancel)
        assertTrue(texts(dialogView()).contains(app.getString(R.string.exit_to_retain_title)))
        click(R.id.tv_confirm)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun agreeWhenAskedAgainInits() {
        val splash = launch()
        click(R.id.btn_cancel)
        // Agreeing on the second ask works without any tick, since the tick group is hidden there.
        click(R.id.btn_agree)
        waitFor { splash.isFinishing }
        startNext(splash, FeedMainWebActivity::class.java)
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val splash = launch()
        val text = dialogView().findViewById<TextView>(R.id.agreement_text)
        // Clicks every clickable span of the agreement text in order and reads the title and
        // loaded URL of the page each one opens.
        val pages = (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).map {
            it.onClick(text)
            val page = startNext(splash, WebViewActivity::class.java)
            page.findViewById<TextView>(R.id.title).text.toString() to
                shadowOf(webViewIn<WebView>(page, R.id.fl_web_view_layout)).lastLoadedUrl
        }
        // Two links, agreement then privacy policy, each opening a bundled asset page.
        assertEquals(
            listOf(
                "用户协议" to "file:///android_asset/user_agreement.html",
                "隐私政策" to "file:///android_asset/privacy_policy.html"
            ), pages
        )
    }

    @Test
    fun configFailuresReachTheUser() {
        server.stop()
        // The server gets a file that does not exist, so it answers with status 500 and the
        // message "config file not found".
        server = startConfigServer("stubs/missing.json")
        val splash = launch()
        click(R.id.check_area)
        click(R.id.btn_agree)
        waitFor { ShadowToast.getTextOfLatestToast() == "config file not found" }
        assertFalse(splash.isFinishing)
        // The failure is published as a Triple of null, the status and the message, shown as a
        // toast, and the splash stays open.
        assertEquals(Triple(null, 500, "config file not found"), AppInitModel.appConfigResult.value)
        // With no server at all, AppConfigModel reports status -1 and a message naming
        // ConnectException.
        server.stop()
        var failure: Pair<Int, String?>? = null
        AppConfigModel(object : AppConfigListener {
            override fun onSuccess(status: Int, message: String?) = Unit
            override fun onFail(status: Int, message: String?) {
                failure = status to message
            }
        }).loadData()
        waitFor { failure != null }
        assertEquals(-1, failure!!.first)
        assertTrue(failure!!.second!!.contains("ConnectException"))
    }

    @Test
    fun initWhileLoadingDoesNothing() {
        val before = AppInitModel.appConfigResult.value
        AppInitModel.init(app, false)
        AppInitModel.init(app, false)
        // The wait ends when appConfigResult holds a new object, since it is compared by identity.
        waitFor { AppInitModel.appConfigResult.value !== before }
        idle()
        // Two init calls made before the first finishes send one request, so an init while loading
        // is ignored.
        assertEquals(1, server.queries.size)
    }

    @Test
    fun appViewModelIsOneForTheProcess() {
        // The application-scoped provider gives the very instance AppKT exposes, so app and
        // screens share it.
        assertSame(AppKT.appViewModel, ViewModelProvider(app)[AppViewModel::class.java])
    }

    @Test
    fun pageWithdrawsConsent() {
        // Consent is stored as already given before the page opens.
        SpUtils.putBoolean("KEY_SHOW_GUIDE", false)
        val page = Robolectric.buildActivity(
            FeedWebViewActivity::class.java, Intent(app, FeedWebViewActivity::class.java).putExtra("Url", "http://127.0.0.1/p").putExtra("isShow", false)
        ).setup().get()
        val js = shadowOf(webViewIn<WebView>(page, R.id.fl_web_view_layout)).getJavascriptInterface("android")
        (js as JsInteraction).postMessage("recallAuth")
        idle()
        assertTrue(SpUtils.getBoolean("KEY_SHOW_GUIDE", false))
        assertTrue(page.isFinishing)
        startNext(page, SplashActivity::class.java)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
