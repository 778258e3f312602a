/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.gallalor.common.utils

import android.widget.Toast
import com.gallalor.common.app.ExbApplication

object ToastUtils {
    fun showToast(text: String) {
        Toast.makeText(ExbApplication.mApp, text, Toast.LENGTH_SHORT).show()
    }
}
