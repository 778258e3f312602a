/*
 * Fills title, content, cancel and confirm views from texts in order, skipping empty ones; each
 * button runs its listener, then dismisses.
 */
package com.lxj.xpopup.impl

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.R
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

/**
 * Part of the XPopup stand-in: the popup XPopup.Builder.asConfirm makes.
 */
class ConfirmPopupView(context: Context, private val bindLayoutId: Int) : CenterPopupView(context) {

    var texts: List<CharSequence?> = emptyList()
    var confirmListener: OnConfirmListener? = null
    var cancelListener: OnCancelListener? = null
    var isHideCancel = false

    override fun getImplLayoutId(): Int = bindLayoutId

    override fun onCreate() {
        listOf(R.id.tv_title, R.id.tv_content, R.id.tv_cancel, R.id.tv_confirm).zip(texts).forEach { (id, text) ->
            if (!text.isNullOrEmpty()) popupImplView.findViewById<TextView>(id).text = text
        }
        val cancel = popupImplView.findViewById<View>(R.id.tv_cancel)
        cancel.visibility = if (isHideCancel) View.GONE else View.VISIBLE
        cancel.setOnClickListener {
            cancelListener?.onCancel()
            dismiss()
        }
        popupImplView.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }
    }
}
