/*
 * Stores the application instance as soon as the process starts, then reads the OAID certificate
 * asset and publishes it through AndroidAppViewModel.
 */
package com.gallalor.common.app

import android.app.Application
import com.gallalor.common.model.AndroidAppViewModel

open class ExbApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first because SpUtils, ToastUtils and AppConfigModel read mApp, and reading a
        // lateinit before it is set throws.
        mApp = this
        // The OAID certificate ships as an asset when the app has one; without it null is posted,
        // which AppInitModel passes on as "".
        val cert = runCatching { assets.open(CERT_FILE).bufferedReader().use { it.readText() } }.getOrNull()
        AndroidAppViewModel.appCertificate.postValue(cert)
    }

    companion object {
        private const val CERT_FILE = "oaid_cert.pem"

        lateinit var mApp: ExbApplication
    }
}
