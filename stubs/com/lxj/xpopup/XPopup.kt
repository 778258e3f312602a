package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

/**
 * Stand-in for the XPopup library (not served here): a builder of popups that show in a Dialog.
 */
class XPopup {

    /**
     * Offers only six options and two popup kinds, where XPopup's Builder has many more settings
     * and popup types.
     */
    class Builder(private val context: Context) {
        private val info = PopupInfo()

        fun dismissOnBackPressed(value: Boolean) = apply { info.dismissOnBackPressed = value }

        fun dismissOnTouchOutside(value: Boolean) = apply { info.dismissOnTouchOutside = value }

        fun hasShadowBg(value: Boolean) = apply { info.hasShadowBg = value }

        fun moveUpToKeyboard(value: Boolean) = apply { info.moveUpToKeyboard = value }

        fun popupWidth(width: Int) = apply { info.popupWidth = width }

        fun popupHeight(height: Int) = apply { info.popupHeight = height }

        fun asCustom(popup: BasePopupView): BasePopupView = popup.also { it.popupInfo = info }

        /**
         * A popup of layout bindLayoutId (ids tv_title, tv_content, tv_cancel, tv_confirm): confirm runs
         * confirmListener and cancel cancelListener, then either closes it. Empty texts keep the layout's.
         */
        fun asConfirm(
            title: CharSequence?, content: CharSequence?, cancelBtnText: CharSequence?, confirmBtnText: CharSequence?,
            confirmListener: OnConfirmListener?, cancelListener: OnCancelListener?, isHideCancel: Boolean, bindLayoutId: Int
        ): ConfirmPopupView = ConfirmPopupView(context, bindLayoutId).also {
            it.texts = listOf(title, content, cancelBtnText, confirmBtnText)
            it.confirmListener = confirmListener
            it.cancelListener = cancelListener
            it.isHideCancel = isHideCancel
            it.popupInfo = info
        }
    }
}
