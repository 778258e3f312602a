/*
 * Mirrors the load callbacks of Android's WebViewClient and WebChromeClient, so one listener can
 * follow a page from start through progress and first visible commit to finish, or to a network or
 * HTTP error.
 */
package unnamed

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

interface WebLoadingListener {
    fun onProgressChanged(webView: WebView, progress: Int)
    fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?)
    /**
     * Only this callback takes nullable arguments.
     */
    fun onPageCommitVisible(webView: WebView?, url: String?)
    fun onPageFinished(view: WebView, url: String)
    fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError)
    fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse)
}
