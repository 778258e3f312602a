/*
 * Routes a page's window.android calls to handlers the screen sets: openUrl and postMessage go to
 * plain functions, and the close and back calls go to one JsCallback. A call made before its
 * handler is set is dropped. A later setter replaces the earlier handler.
 */
package com.gallalor.common.webview

import android.net.Uri
import android.webkit.JavascriptInterface
import unnamed.JsCallback

/**
 * The object a page sees as window.android. Its calls come on a background thread; the listeners
 * move to the UI thread themselves.
 */
open class JsInteraction {
    private var openUrlListener: ((String) -> Unit)? = null
    private var callback: JsCallback? = null
    private var messageListener: ((String) -> Unit)? = null

    fun setOnOpenUrl(listener: (String) -> Unit) {
        openUrlListener = listener
    }

    fun setCallback(callback: JsCallback) {
        this.callback = callback
    }

    fun setJsMessageListener(listener: (String) -> Unit) {
        messageListener = listener
    }

    @JavascriptInterface
    fun openUrl(url: String) {
        openUrlListener?.invoke(url)
    }

    @JavascriptInterface
    fun close() {
        callback?.onClose()
    }

    @JavascriptInterface
    fun backPager() {
        callback?.onBackPager()
    }

    @JavascriptInterface
    fun closeWithArgs(args: String) {
        // The page's one string reaches onClose as a one-element vararg array.
        callback?.onClose(args)
    }

    @JavascriptInterface
    fun postMessage(data: String) {
        messageListener?.invoke(data)
    }

    companion object {
        /** True when url has the origin (scheme, host and port) of openedUrl, the page a screen opened. */
        fun isSameOrigin(url: String?, openedUrl: String?): Boolean {
            val page = Uri.parse(url ?: return false)
            val opened = Uri.parse(openedUrl ?: return false)
            return page.scheme.equals(opened.scheme, true) && page.host.equals(opened.host, true) && page.port == opened.port
        }
    }
}
