/*
 * Each loadData call builds the address with the OAID, then fetches it on a new background thread
 * with 10-second connect and read timeouts. A 200 reply's body is parsed into the shared
 * mAppConfigBean before onSuccess runs. Any other status calls onFail with that status and the
 * error body, and any exception calls onFail with -1, all on that thread.
 */
package com.gallalor.common.model

import com.blankj.utilcode.util.GsonUtils
import com.gallalor.common.R
import com.gallalor.common.app.AppInitModel
import com.gallalor.common.app.ExbApplication
import com.gallalor.common.bean.AppConfigBean
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread
import unnamed.AppConfigListener

/**
 * Loads the app config from the app_config_url setting, sending the oaid, off the main thread.
 */
class AppConfigModel(private val listener: AppConfigListener) {

    fun loadData() {
        // A null OAID sends an empty value, and the value is URL-encoded so its characters cannot
        // break the query.
        val url = ExbApplication.mApp.getString(R.string.app_config_url) +
            "?oaid=" + URLEncoder.encode(AppInitModel.getOaid() ?: "", "UTF-8")
        thread(name = "app-config") {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                val status = connection.responseCode
                if (status != HttpURLConnection.HTTP_OK) {
                    listener.onFail(status, connection.errorStream?.bufferedReader()?.use { it.readText() })
                    return@thread
                }
                val json = connection.inputStream.bufferedReader().use { it.readText() }
                mAppConfigBean = GsonUtils.fromJson(json, AppConfigBean::class.java)
                listener.onSuccess(status, connection.responseMessage)
            } catch (e: Exception) {
                // -1 marks a failure with no usable reply, such as a timeout, a refused connection
                // or JSON that does not parse.
                listener.onFail(-1, e.toString())
            }
        }
    }

    companion object {
        private const val TIMEOUT_MS = 10_000

        /**
         * Volatile because the download thread writes it while other threads read it; before the
         * first success it is an empty config with both addresses null.
         */
        @Volatile
        var mAppConfigBean = AppConfigBean()
    }
}
