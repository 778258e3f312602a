/*
 * Full-screen popup asking the user to accept the agreement again, reporting agree or cancel
 * through a DialogSubmitListener. The companion show() displays it, onCreate() binds the layout
 * before setupViews() wires the buttons and checkbox, and onClick() reports the choice and then
 * dismisses. The agreed flag links these steps: it is seeded from isShowCheck, updated by the
 * checkbox, and checked before agree proceeds.
 */
package com.gallalor.splash.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import com.gallalor.common.app.ExbApplication
import com.gallalor.common.utils.AppUtils
import com.gallalor.common.utils.PopupBuilders
import com.gallalor.common.utils.ToastUtils
import com.gallalor.splash.R
import com.gallalor.splash.databinding.DialogReAgreementBinding
import com.lxj.xpopup.impl.FullScreenPopupView
import unnamed.AgreementLinkUtils
import unnamed.DialogSubmitListener
import unnamed.LogUtils
import unnamed.ShakeUtils
import unnamed.SpUtils
import unnamed.StatsManager

@SuppressLint("ViewConstructor")
class UserReAgreementDialog(private val mActivity: Activity, private val isShowCheck: Boolean) : FullScreenPopupView(mActivity),
    View.OnClickListener {

    private var binding: DialogReAgreementBinding? = null
    private var agreed: Boolean = false
    private var submitListener: DialogSubmitListener? = null

    private fun setupViews() {
        binding?.btnAgree?.setOnClickListener(this)
        binding?.btnCancel?.setOnClickListener(this)
        if (isShowCheck) {
            val agreement = ExbApplication.mApp.getString(R.string.user_check_agreement)
            binding?.checkAgreementText?.let { AgreementLinkUtils.setLink(mActivity, it, agreement) }
            // Starts unticked when the checkbox is shown, so agree is refused until the box is
            // ticked.
            agreed = false
            binding?.checkGroup?.visibility = View.VISIBLE
        } else {
            // With the checkbox hidden, agree goes through at once.
            agreed = true
            binding?.checkGroup?.visibility = View.GONE
        }
        // Ticking the box itself is what sets agreed here; no wider tap area is wired to toggle
        // it.
        binding?.checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckChanged(
                buttonView, isChecked
            )
        }
        val agreement = ExbApplication.mApp.getString(R.string.user_re_agreement)
        binding?.reAgreementText?.let { AgreementLinkUtils.setLink(mActivity, it, agreement) }
    }

    override fun onCreate() {
        super.onCreate()
        // The binding must be set before setupViews(), which reaches every view through it and
        // does nothing for views while it is null.
        binding = DataBindingUtil.bind(popupImplView)
        setupViews()
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_re_agreement

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_agree -> {
                // Without a tick, agree shakes the box, shows a toast and returns before dismiss(), so
                // no listener, stored flag or stats event fires.
                if (!agreed) {
                    ShakeUtils.shake(binding?.checkBox, 0.7f, 1.0f, 10.0f, 1000L)
                    ToastUtils.showToast("请先勾选同意用户协议和隐私政策")
                    return
                }
                // Stores false under KEY_SHOW_GUIDE before the listener is told and the stats
                // event is sent.
                SpUtils.putBoolean("KEY_SHOW_GUIDE", false)
                submitListener?.onSubmit()
                StatsManager.getInstance().onEvent(ExbApplication.mApp.applicationContext, "count_xieyi_agree")

            }
            R.id.btn_cancel -> {
                submitListener?.onCancel()
            }
        }
        // Both buttons reach this line, so with a null listener a click still closes the popup.
        dismiss()
    }

    private fun onCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        agreed = isChecked
        LogUtils.d("UserAgreementDialog", "isChecked = $agreed")
    }

    fun setDialogSubmitListener(listener: DialogSubmitListener?) {
        // The listener is read only when a button is clicked, so it may be set after show().
        submitListener = listener
    }

    companion object {

        fun show(mActivity: Activity, showCheck: Boolean): UserReAgreementDialog {

            val dialog = UserReAgreementDialog(mActivity, showCheck)
            // Sized to the full screen and set not to dismiss on back press or outside touch, so
            // the buttons close it.
            PopupBuilders.create(mActivity)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .hasShadowBg(false)
                .moveUpToKeyboard(false)
                .popupWidth(AppUtils.getScreenWidth(mActivity))
                .popupHeight(AppUtils.getScreenHeight(mActivity))
                .asCustom(dialog)
                .show()
            // Returned so the caller can attach a DialogSubmitListener.
            return dialog
        }
    }
}
