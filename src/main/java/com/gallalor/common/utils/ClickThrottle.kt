/*
 * Limits how often an action keyed by a string may run.
 */
package com.gallalor.common.utils

import android.os.SystemClock

object ClickThrottle {
    private val lastTimes = HashMap<String, Long>()

    /** False while the same key fired less than ms ago. */
    fun allow(key: String, ms: Long): Boolean {
        // elapsedRealtime ignores wall-clock changes. With ms 500, calls at 0, 300 and 600 give
        // true, false, true, because a refused call keeps the old time.
        val now = SystemClock.elapsedRealtime()
        val last = lastTimes[key]
        if (last != null && now - last < ms) return false
        lastTimes[key] = now
        return true
    }
}
