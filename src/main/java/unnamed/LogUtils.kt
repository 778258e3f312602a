/*
 * Writes debug-level messages to Logcat under the given tag.
 */
package unnamed

import android.util.Log

/**
 * The app's one logger. Logger, ExbLog and AppLog are other names for it.
 */
object LogUtils {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

typealias Logger = LogUtils
typealias ExbLog = LogUtils
typealias AppLog = LogUtils
