/*
 * Resets consent and restarts the app at its launcher in a fresh task.
 */
package unnamed

import android.app.Activity
import android.content.Intent

object AuthManager {
    /** Withdraws consent: the agreement shows again, and the app restarts at its launcher. */
    fun recallAuth(activity: Activity) {
        SpUtils.putBoolean("KEY_SHOW_GUIDE", true)
        // Without a launch intent the flag is still reset, but nothing restarts.
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }
}
