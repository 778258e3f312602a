/*
 * Bridges a page's file chooser to an activity-result launcher. open stores the page callback and
 * launches the chooser intent, and the result becomes at most one Uri. Only one request waits at a
 * time.
 */
package com.gallalor.feed.ui.web

import android.app.Activity
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Picks files for a page with the system picker and hands them to the page. Made while the
 * activity is being created, as its result launcher must be.
 */
class WebFileChooser(activity: ComponentActivity) {

    private var callback: ValueCallback<Array<Uri>>? = null

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only the intent's single data Uri is read; a cancel or no data gives null.
        val picked = it.data?.dataString
        callback?.onReceiveValue(if (it.resultCode == Activity.RESULT_OK && picked != null) arrayOf(Uri.parse(picked)) else null)
        callback = null
    }

    fun open(callback: ValueCallback<Array<Uri>>, params: WebChromeClient.FileChooserParams): Boolean {
        // A callback still waiting is answered with null first, so it is never left hanging.
        this.callback?.onReceiveValue(null)
        this.callback = callback
        launcher.launch(params.createIntent())
        return true
    }
}
