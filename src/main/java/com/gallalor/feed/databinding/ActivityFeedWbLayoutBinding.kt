/*
 * Finds the feed web screen's web container, error view and splash frame by id once, when the
 * binding is built. inflate makes the layout with no parent, for the caller to set as content.
 */
package com.gallalor.feed.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.gallalor.feed.R

/**
 * The binding of activity_feed_wb_layout, as the view binding compiler would write it.
 */
class ActivityFeedWbLayoutBinding(private val rootView: View) : ViewBinding {
    val webContainer: FrameLayout = rootView.findViewById(R.id.web_container)
    /**
     * The included error view gets its own binding, looked up by the include's id.
     */
    val errorLayout = LayoutFeedWebErrorBinding(rootView.findViewById(R.id.error_layout))
    val splashFl: FrameLayout = rootView.findViewById(R.id.splash_fl)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityFeedWbLayoutBinding(inflater.inflate(R.layout.activity_feed_wb_layout, null, false))
    }
}
