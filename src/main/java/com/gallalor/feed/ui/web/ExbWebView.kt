/*
 * Forwards page events to one optional WebPageListener while tracking load progress itself, so
 * that isFinish can mark a page that finished at full progress. getProgress returns the last value
 * from onProgressChanged, and onPageFinished reads it. File choosers go to a WebFileChooser when
 * one is set. callHandler calls a page function by name.
 */
package com.gallalor.feed.ui.web

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The feed screens' WebView: reports loading to a WebPageListener and hands file choosers to a
 * WebFileChooser.
 */
class ExbWebView(context: Context) : WebView(context) {

    /** True once a page finished at 100%. */
    var isFinish = false

    /**
     * Null until setWebLoadingListener is called, so earlier events reach no one.
     */
    private var listener: WebPageListener? = null
    /**
     * Changed only by onProgressChanged; a new load does not reset it here.
     */
    private var loadProgress = 0
    private var fileChooser: WebFileChooser? = null

    init {
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                listener?.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // A finish reported below 100 leaves isFinish as it was. Once true, it changes
                // only when a caller such as WebWhiteChecker.prepareReload sets it false.
                if (progress >= 100) isFinish = true
                listener?.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                listener?.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
                listener?.onReceivedHttpError(view, request, response)
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                loadProgress = newProgress
                listener?.onProgressChanged(view, newProgress)
            }

            override fun onShowFileChooser(
                view: WebView?, callback: ValueCallback<Array<Uri>>, params: FileChooserParams
            ): Boolean = fileChooser?.open(callback, params) ?: false
        }
    }

    /** The progress the page last reported. */
    override fun getProgress(): Int = loadProgress

    fun setWebLoadingListener(listener: WebPageListener) {
        this.listener = listener
    }

    fun setWebFileChooser(chooser: WebFileChooser) {
        fileChooser = chooser
    }

    /** Calls the page's function name with data and hands its result on. */
    fun callHandler(name: String, data: String, callback: (String?) -> Unit) {
        // name and data go into the script as text, so data must already be valid JavaScript: name
        // f with data 'x' runs f('x'). The callback gets the result as JSON text.
        evaluateJavascript("$name($data)") { callback(it) }
    }
}
