package unnamed

import android.content.Context

/**
 * Stand-in for the device's OAID service and its certificate check, which no package serves here.
 * The certificate is a licence key: this check accepts none, so every request is refused (null).
 */
object DeviceOaidService {
    fun requestOaid(context: Context, appCert: String, passTrial: Boolean): String? {
        LogUtils.d("DeviceOaidService", "certificate refused for ${context.packageName} (passTrial = $passTrial)")
        return null
    }
}
