/*
 * While the guide flag is true, which is the default, shows the agreement dialog. Agreeing runs
 * init; declining shows the re-agreement dialog, and declining that offers to exit. init waits on
 * AppInitModel.appConfigResult: a fresh result with a bean opens the main web screen and closes
 * this one, and one without a bean shows its message.
 */
package com.gallalor.splash

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.gallalor.common.app.AppInitModel
import com.gallalor.common.utils.ToastUtils
import com.gallalor.feed.ui.activity.FeedMainWebActivity
import com.gallalor.splash.dialog.ExitToRetainDialog
import com.gallalor.splash.dialog.UserAgreementDialog
import com.gallalor.splash.dialog.UserReAgreementDialog
import unnamed.DialogSubmitListener
import unnamed.SpUtils

/**
 * The launcher. A first launch asks for the user's agreement; then the app is initialised and the
 * main screen opens once the config has loaded.
 */
class SplashActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SpUtils.getBoolean("KEY_SHOW_GUIDE", true)) {
            UserAgreementDialog.show(this, true).setDialogSubmitListener(submitListener { showReAgreement() })
        } else {
            init()
        }
    }

    private fun showReAgreement() {
        UserReAgreementDialog.show(this, false).setDialogSubmitListener(submitListener {
            // Confirming the exit closes this activity and any below it in the task.
            ExitToRetainDialog(this, getString(R.string.exit_to_retain_title)) { finishAffinity() }.show()
        })
    }

    /**
     * Both dialogs confirm the same way, by running init; only cancel differs.
     */
    private fun submitListener(cancel: () -> Unit) = object : DialogSubmitListener {
        override fun onSubmit() = init()
        override fun onCancel() = cancel()
    }

    private fun init() {
        // A result left from an earlier init in this process is not this one's.
        val earlier = AppInitModel.appConfigResult.value
        // LiveData hands an observer its current value as soon as the observer is active, which is
        // why that value was read first.
        AppInitModel.appConfigResult.observe(this) { result ->
            val (bean, _, message) = result.takeIf { it !== earlier } ?: return@observe
            if (bean != null) {
                startActivity(Intent(this, FeedMainWebActivity::class.java))
                finish()
            } else {
                // The splash stays open and the observer stays attached, so a later result is
                // still handled.
                ToastUtils.showToast(message)
            }
        }
        // Called only after earlier is read; otherwise a result set during init would be read as
        // the old one and skipped.
        AppInitModel.init(applicationContext, true)
    }
}
