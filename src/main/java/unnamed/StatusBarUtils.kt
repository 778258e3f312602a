/*
 * Holds no state and changes only the window of the activity passed in, so every screen that wants
 * this must call it for itself.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View

object StatusBarUtils {
    /** Lays the content under a transparent status bar. */
    fun setTransparent(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
        // LAYOUT_STABLE keeps the insets fixed while system bars show or hide, and
        // LAYOUT_FULLSCREEN lets content draw beneath the status bar.
        @Suppress("DEPRECATION")
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
