/*
 * Logs each event id with the calling context's package name under the StatsManager tag, through
 * one process-wide instance that Statistics also names.
 */
package unnamed

import android.content.Context

/**
 * Counts app events. No analytics SDK ships with the app, so each event is written to the log.
 */
class StatsManager private constructor() {

    fun onEvent(context: Context, eventId: String) {
        LogUtils.d(TAG, "onEvent ${context.packageName} $eventId")
    }

    companion object {
        private const val TAG = "StatsManager"
        private val instance = StatsManager()

        fun getInstance(): StatsManager = instance
    }
}

typealias Statistics = StatsManager
