/*
 * Reads and writes booleans in the private app_prefs file and fetches the preferences on each use,
 * so ExbApplication.mApp must already be set.
 */
package unnamed

import android.content.Context
import com.gallalor.common.app.ExbApplication

/**
 * The app's preferences.
 */
object SpUtils {
    private val prefs get() = ExbApplication.mApp.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        // apply updates memory at once and writes to disk in the background.
        prefs.edit().putBoolean(key, value).apply()
    }
}
