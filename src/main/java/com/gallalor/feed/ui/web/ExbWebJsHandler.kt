/*
 * Turns on JavaScript and DOM storage in a WebView's settings; repeating the call changes nothing.
 */
package com.gallalor.feed.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebView

/**
 * Turns on the page's JavaScript side the feed screens rely on: JavaScript and DOM storage.
 */
object ExbWebJsHandler {
    @SuppressLint("SetJavaScriptEnabled")
    fun bind(webView: WebView, activity: Activity) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }
}
