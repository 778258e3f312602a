/*
 * The loading events ExbWebView forwards, all nullable as it passes them through unchanged. Each
 * has an empty default, so a listener overrides only what it needs.
 */
package com.gallalor.feed.ui.web

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * An ExbWebView's loading events; each does nothing unless overridden.
 */
interface WebPageListener {
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) = Unit
    fun onPageFinished(view: WebView?, url: String?) = Unit
    fun onProgressChanged(view: WebView?, newProgress: Int) = Unit
    fun onReceivedError(view: WebView?, req: WebResourceRequest?, err: WebResourceError?) = Unit
    fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) = Unit
}
