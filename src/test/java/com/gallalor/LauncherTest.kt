/*
 * Launches the app from its launcher intent against a local config server and checks that the
 * first screen is SplashActivity, showing the agreement dialog with its tick box.
 */
package com.gallalor

import com.gallalor.splash.R
import com.gallalor.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The app's start, as the README's start command runs it: prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    /**
     * Created with each test instance and stopped after the test, so the next one can start its
     * own.
     */
    private val server = startConfigServer()

    @After
    fun stop() = server.stop()

    @Test
    fun firstLaunchShowsTheAgreement() {
        val activity = launch()
        val screen = texts(dialogView())
        println("Screen of ${activity.javaClass.simpleName}:\n" + screen.joinToString("\n") { "  $it" })
        assertTrue(activity is SplashActivity)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(screen.contains(app.getString(R.string.user_agreement)))
        assertTrue(dialogView().findViewById<android.view.View>(R.id.check_box).isShown)
    }
}
