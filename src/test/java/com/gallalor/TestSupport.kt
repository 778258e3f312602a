/*
 * Helpers shared by the Robolectric tests: the running application, driving the main looper, a
 * local config server, launching the app as its launcher icon does, following the activity started
 * last, and reading dialogs and views. Robolectric's main looper is paused in these tests, so
 * posted work runs only when idle() or waitFor() runs it.
 */
package com.gallalor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.gallalor.common.R
import com.gallalor.common.app.AppKT
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppConfigServer

val app: AppKT get() = RuntimeEnvironment.getApplication() as AppKT

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until check holds, for work that ends on another thread. */
fun waitFor(check: () -> Boolean) {
    // Up to 200 tries 25 ms apart, about five seconds of wall time plus the time spent idling.
    repeat(200) {
        idle()
        if (check()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

/** The config server stand-in on the app's config URL, serving file. */
fun startConfigServer(file: String = "stubs/config.json") =
    AppConfigServer(File(file), app.getString(R.string.app_config_url)).start()

/** Starts the app as its launcher icon does. */
fun launch(): Activity {
    // The launcher activity comes from the manifest, so the test follows the app's real entry
    // point.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The activity the app asked to start last, built and shown. */
fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
    val intent: Intent = shadowOf(from).nextStartedActivity
    // Fails, naming the component, when the activity started next is of another class.
    check(intent.component?.className == type.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

/** The visible texts under view, in order. */
fun texts(view: View): List<String> = when {
    // A hidden view and all its children add nothing, and blank texts are dropped.
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    else -> emptyList()
}

/** The web view a screen shows in its container. */
fun <T : View> webViewIn(activity: Activity, containerId: Int): T =
    @Suppress("UNCHECKED_CAST") (activity.findViewById<ViewGroup>(containerId).getChildAt(0) as T)
