/*
 * Forwards every page-loading and progress event to one replaceable WebLoadingListener, which is
 * read at the moment each event fires. A listener set later through setWebLoadingListener
 * therefore takes over for the events that follow. File choosers keep at most one pending page
 * callback. onShowFileChooser stores it and starts the picker under FILE_CHOOSER_REQUEST, and the
 * host activity must later pass the outcome to setFileChooserResult.
 */
package com.gallalor.common.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import unnamed.WebLoadingListener

/**
 * A WebView with JavaScript on that reports its loading to a WebLoadingListener. A page's file
 * chooser starts the system picker for the activity, which answers through setFileChooserResult.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class JLWebView(private val activity: Activity, private var listener: WebLoadingListener) : WebView(activity) {

    /**
     * The page's waiting chooser callback, null when none; each one must get exactly one value,
     * null included.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) =
                listener.onPageStarted(view, url, favicon)

            override fun onPageCommitVisible(view: WebView?, url: String?) = listener.onPageCommitVisible(view, url)

            override fun onPageFinished(view: WebView, url: String) = listener.onPageFinished(view, url)

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) =
                listener.onReceivedError(view, request, error)

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, response: WebResourceResponse) =
                listener.onReceivedHttpError(view, request, response)
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) = listener.onProgressChanged(view, newProgress)

            override fun onShowFileChooser(
                view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams
            ): Boolean {
                // A chooser still waiting is answered with null first, so a second request never
                // leaves the earlier one unanswered.
                fileCallback?.onReceiveValue(null)
                fileCallback = callback
                activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST)
                // True tells WebView that this code has taken the callback and will answer it.
                return true
            }
        }
    }

    fun setWebLoadingListener(listener: WebLoadingListener) {
        this.listener = listener
    }

    /** Hands the picked files (null when none) to the page that asked. */
    fun setFileChooserResult(results: Array<Uri>?) {
        fileCallback?.onReceiveValue(results)
        // Cleared so a late or repeated result, or the null sent on the next chooser, cannot reach
        // a callback already answered.
        fileCallback = null
    }

    companion object {
        /**
         * The request code the host activity must match before calling setFileChooserResult.
         */
        const val FILE_CHOOSER_REQUEST = 0x1F11
    }
}
