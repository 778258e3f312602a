/*
 * Shares the OAID certificate across the process as observable LiveData, holding no value until
 * ExbApplication posts it.
 */
package com.gallalor.common.model

import androidx.lifecycle.MutableLiveData

object AndroidAppViewModel {
    /** The OAID certificate, posted by ExbApplication; null when the app has none. */
    val appCertificate = MutableLiveData<String>()
}
