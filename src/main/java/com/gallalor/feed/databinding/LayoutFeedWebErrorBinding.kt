/*
 * Wraps the included error view and finds its reload button inside it.
 */
package com.gallalor.feed.databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import com.gallalor.feed.R

/**
 * The binding of layout_feed_web_error; the include's id replaces its root's, so the root is errorTopLayout.
 */
class LayoutFeedWebErrorBinding(val errorTopLayout: View) : ViewBinding {
    val reloadButton: View = errorTopLayout.findViewById(R.id.reload_button)

    override fun getRoot(): View = errorTopLayout
}
