/*
 * Renders the activity's content into a bitmap over a white background and samples it on a grid,
 * counting only exactly white pixels. The work is queued through webView.post, so it runs on the
 * main thread after pending view work. prepareReload resets ExbWebView.isFinish before a reload.
 */
package com.gallalor.feed.ui.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.gallalor.feed.ui.web.ExbWebView

/**
 * Measures how much of a web page renders white, to catch a page that loaded blank.
 */
object WebWhiteChecker {
    /**
     * Every 4th pixel in both directions, one in 16: content of 1080 by 1920 gives 270 by 480, or
     * 129,600 samples.
     */
    private const val STEP = 4

    /**
     * Renders the activity's content, where webView shows its page, once webView's queue reaches it,
     * and reports the share of white pixels, 0 to 100.
     */
    fun checkWhiteRate(activity: Activity, webView: ExbWebView, callback: (Float) -> Unit) {
        webView.post {
            val content = activity.findViewById<View>(android.R.id.content)
            // A closing activity or content not yet laid out gives no callback at all.
            if (activity.isFinishing || activity.isDestroyed || content.width == 0 || content.height == 0) return@post
            val bitmap = Bitmap.createBitmap(content.width, content.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Transparent areas therefore count as white.
            canvas.drawColor(Color.WHITE)
            content.draw(canvas)
            var white = 0
            var total = 0
            for (y in 0 until bitmap.height step STEP) for (x in 0 until bitmap.width step STEP) {
                total++
                if (bitmap.getPixel(x, y) == Color.WHITE) white++
            }
            bitmap.recycle()
            // total is at least 1 since both sizes are above 0; 100,000 white samples out of
            // 129,600 give about 77.2.
            callback(white * 100f / total)
        }
    }

    /** Readies a blank page for its reload: the old load stops and the page counts as unfinished. */
    fun prepareReload(webView: ExbWebView) {
        webView.stopLoading()
        webView.isFinish = false
    }
}
