package com.lxj.xpopup.interfaces

/** Part of the XPopup stand-in. */
fun interface OnCancelListener {
    fun onCancel()
}
