/*
 * Gives typed access to the re-agreement dialog's text, its checkbox row (group, box and label)
 * and its agree and cancel buttons. Each view is found by id once, when the binding is built over
 * the inflated root.
 */
package com.gallalor.splash.databinding

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.gallalor.splash.R

/**
 * The binding of dialog_re_agreement, as the data binding compiler would write it (no variables).
 */
class DialogReAgreementBinding(root: View) : NoVariableBinding(root) {
    val reAgreementText: TextView = root.findViewById(R.id.re_agreement_text)
    val checkGroup: View = root.findViewById(R.id.check_group)
    val checkBox: CheckBox = root.findViewById(R.id.check_box)
    val checkAgreementText: TextView = root.findViewById(R.id.check_agreement_text)
    val btnAgree: Button = root.findViewById(R.id.btn_agree)
    val btnCancel: Button = root.findViewById(R.id.btn_cancel)
}
