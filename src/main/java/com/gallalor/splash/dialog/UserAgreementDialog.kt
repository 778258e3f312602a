/*
 * Full-screen agreement popup that records the user's consent and reports agree or cancel through
 * a DialogSubmitListener. The companion show() builds and displays it, onCreate() binds the layout
 * and wires the views, and onClick() handles both buttons and then dismisses. The agreed flag is
 * the shared state: setupViews() seeds it from isShowCheck, the checkbox listener and
 * toggleCheck() update it, and onClick() reads it to decide whether agree may proceed.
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
import com.gallalor.splash.databinding.DialogUserGreementBinding
import com.lxj.xpopup.impl.FullScreenPopupView
import unnamed.AgreementLinkUtils
import unnamed.DialogSubmitListener
import unnamed.LogUtils
import unnamed.ShakeUtils
import unnamed.SpUtils
import unnamed.StatsManager

@SuppressLint("ViewConstructor")
class UserAgreementDialog(private val mActivity: Activity, private val isShowCheck: Boolean) : FullScreenPopupView(mActivity),
    View.OnClickListener {

    private var binding: DialogUserGreementBinding? = null
    private var agreed: Boolean = false
    private var submitListener: DialogSubmitListener? = null

    private fun setupViews() {
        binding?.btnAgree?.setOnClickListener(this)
        binding?.btnCancel?.setOnClickListener(this)
        if (isShowCheck) {
            val agreement = ExbApplication.mApp.getString(R.string.user_check_agreement)
            binding?.checkAgreementText?.let { AgreementLinkUtils.setLink(mActivity, it, agreement) }
            // With the checkbox shown, consent starts unticked, so agree is refused until the user
            // ticks it.
            agreed = false
            binding?.checkGroup?.visibility = View.VISIBLE
        } else {
            // With the checkbox hidden, agree goes through on the first tap.
            agreed = true
            binding?.checkGroup?.visibility = View.GONE
        }
        // Tapping the wider check area flips the checkbox, so the user need not hit the box
        // itself.
        binding?.checkArea?.setOnClickListener { toggleCheck(it) }
        binding?.checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckChanged(
                buttonView, isChecked
            )
        }

        val agreement = ExbApplication.mApp.getString(R.string.user_agreement)
        binding?.agreementText?.let { AgreementLinkUtils.setLink(mActivity, it, agreement) }
    }

    override fun onCreate() {
        super.onCreate()
        // The binding must exist before setupViews(), since every view access there goes through
        // it and is skipped while it is null.
        binding = DataBindingUtil.bind(popupImplView)
        setupViews()
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_user_greement

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_agree -> {
                // A refused agree returns before dismiss(), so neither the listener, the stored flag nor
                // the stats event fires.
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
        // Both buttons reach this line, so an accepted agree and a cancel each close the popup.
        dismiss()
    }

    private fun onCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        agreed = isChecked
        LogUtils.d("UserAgreementDialog", "isChecked = $agreed")
    }

    /**
     * With a null listener, clicks still run dismiss() and the stats event.
     */
    fun setDialogSubmitListener(listener: DialogSubmitListener?) {
        submitListener = listener
    }

    companion object {

        fun show(mActivity: Activity, showCheck: Boolean): UserAgreementDialog {

            val dialog = UserAgreementDialog(mActivity, showCheck)
            // The popup fills the screen and is set not to dismiss on back press or outside touch,
            // so dismiss() in onClick() is how it closes.
            PopupBuilders.create(mActivity)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .hasShadowBg(false)
                .moveUpToKeyboard(false)
                .popupWidth(AppUtils.getScreenWidth(mActivity))
                .popupHeight(AppUtils.getScreenHeight(mActivity))
                .asCustom(dialog)
                .show()
            // Returned so the caller can attach a listener; the listener is read at click time, so
            // setting it after show() still takes effect.
            return dialog
        }
    }

    private fun toggleCheck(view: View) {
        val check = binding?.checkBox?.isChecked ?: false
        binding?.checkBox?.isChecked = !check
        // Setting isChecked also fires onCheckChanged(), which already updates agreed; this line
        // reads the box back once more.
        agreed = binding?.checkBox?.isChecked ?: false
    }
}
