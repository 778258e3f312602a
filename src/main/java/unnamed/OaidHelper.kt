/*
 * Asks DeviceOaidService for the OAID and turns the answer into one callback: a non-empty id goes
 * to onIdsValid, and null or empty goes to onIdsInValid. The request and the callback both run on
 * the caller's thread. The log shows only a shortened certificate.
 */
package unnamed

import android.content.Context

/**
 * Asks the device's OAID service for the OAID with the app's certificate and reports the result
 * once through the callback.
 */
class OaidHelper(private val appCert: String, private val callback: OaidCallback) {

    interface OaidCallback {
        fun onIdsValid(oaid: String)
        fun onIdsInValid()
    }

    fun requestOaid(context: Context, passTrial: Boolean) {
        val oaid = DeviceOaidService.requestOaid(context, appCert, passTrial)
        LogUtils.d("OaidHelper", "requestOaid cert = ${appCert.dealAppCert()} found = ${!oaid.isNullOrEmpty()}")
        if (oaid.isNullOrEmpty()) callback.onIdsInValid() else callback.onIdsValid(oaid)
    }
}
