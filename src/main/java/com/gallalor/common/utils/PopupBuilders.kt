/*
 * Starts an XPopup builder tied to the given activity.
 */
package com.gallalor.common.utils

import android.app.Activity
import com.lxj.xpopup.XPopup

object PopupBuilders {
    fun create(activity: Activity): XPopup.Builder = XPopup.Builder(activity)
}
