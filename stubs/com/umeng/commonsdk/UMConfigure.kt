package com.umeng.commonsdk

import android.content.Context

/**
 * Stand-in for the Umeng SDK's OAID call (analytics service, not served here). The device has no
 * OAID service, so the listener gets null.
 */
object UMConfigure {
    fun interface OnGetOaidListener {
        fun onGetOaid(oaid: String?)
    }

    @JvmStatic
    fun getOaid(context: Context, listener: OnGetOaidListener) {
        // Always null here, unlike Umeng, which passes the device's OAID.
        listener.onGetOaid(null)
    }
}
