/*
 * The first call's context builds the view, and every later call returns that same view, whatever
 * its context or url, for as long as the process lives.
 */
package com.gallalor.feed.ui.web

import android.content.Context

/**
 * Keeps one ExbWebView for reuse, so a page loaded once is not loaded again.
 */
object ExbWebViewPreloadHolder {
    private var webView: ExbWebView? = null

    /** The kept view, whatever page it shows (the screen loads url itself), else a new one, kept from now on. */
    fun obtain(url: String, context: Context): ExbWebView =
        webView ?: ExbWebView(context).also { webView = it }
}
