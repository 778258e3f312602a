package com.gallalor.splash.dialog

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import com.gallalor.splash.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class ExitToRetainDialog(
    context: FragmentActivity,
    private val title: String,
    private val confirmCallback: () -> Unit
) : CenterPopupView(context) {

    /**
     * dismiss() is called on the dialog before confirmCallback, so the callback always runs after it.
     */
    private fun confirm(dialog: ExitToRetainDialog) {
        dialog.dismiss()
        confirmCallback.invoke()
    }

    // Shows a confirm popup with the custom layout in place of this view
    override fun show(): BasePopupView {
        // Each call builds a separate popup; confirmCallback runs only from its confirm action.
        return XPopup.Builder(context)
            .asConfirm(title, "", "", "", { confirm(this) }, null, false, R.layout.dialog_exit_to_retain)
            .show()

    }

}
