/*
 * Reads the current screen size in pixels from the activity's display metrics.
 */
package com.gallalor.common.utils

import android.app.Activity

object AppUtils {
    fun getScreenWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels

    fun getScreenHeight(activity: Activity): Int = activity.resources.displayMetrics.heightPixels
}
