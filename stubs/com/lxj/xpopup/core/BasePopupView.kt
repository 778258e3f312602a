package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

/**
 * Part of the XPopup stand-in: a popup inflates getImplLayoutId() into popupImplView, calls onCreate()
 * once, and shows in a Dialog that honours its PopupInfo.
 */
open class BasePopupView(context: Context) : FrameLayout(context) {

    var popupInfo = PopupInfo()
    lateinit var popupImplView: View
    private var dialog: Dialog? = null

    open fun getImplLayoutId(): Int = 0

    /** Called once, after popupImplView is inflated. */
    protected open fun onCreate() = Unit

    /**
     * Shows at once, with no show animation and no lifecycle callbacks, unlike XPopup, which
     * animates its popups in.
     */
    open fun show(): BasePopupView {
        val shown = dialog ?: Dialog(context).also {
            popupImplView = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
            addView(popupImplView)
            onCreate()
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setContentView(this)
            it.setCancelable(popupInfo.dismissOnBackPressed)
            it.setCanceledOnTouchOutside(popupInfo.dismissOnTouchOutside)
            it.window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (!popupInfo.hasShadowBg) clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setSoftInputMode(
                    if (popupInfo.moveUpToKeyboard) WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    else WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                )
                setLayout(popupInfo.popupWidth.takeIf { w -> w > 0 } ?: WRAP_CONTENT,
                    popupInfo.popupHeight.takeIf { h -> h > 0 } ?: WRAP_CONTENT)
            }
            dialog = it
        }
        shown.show()
        return this
    }

    /**
     * Dismisses at once, without XPopup's dismiss animation.
     */
    open fun dismiss() {
        dialog?.dismiss()
    }
}
