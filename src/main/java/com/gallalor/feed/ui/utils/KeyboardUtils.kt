/*
 * Watches every layout pass of the window's decor view and compares its full height with the
 * bottom of the visible frame.
 */
package com.gallalor.feed.ui.utils

import android.app.Activity
import android.graphics.Rect

object KeyboardUtils {
    /** Reports the soft keyboard's height in px (0 when hidden) each time it changes. */
    fun observeKeyboardHeight(activity: Activity, callback: (Int) -> Unit) {
        val decorView = activity.window.decorView
        var lastHeight = 0
        decorView.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            decorView.getWindowVisibleDisplayFrame(visible)
            // A root 2400 px tall with a visible frame ending at 1500 gives 900; anything below
            // the visible frame counts.
            val height = decorView.rootView.height - visible.bottom
            if (height != lastHeight) {
                lastHeight = height
                callback(height)
            }
        }
    }
}
