/*
 * Wraps an optional AgreementDialogListener so the dialog's choice also updates the page. Agreeing
 * ticks the helper's checkbox before forwarding, and both choices are recorded through
 * LoginUserAction.openFunction.
 */
package com.selmetix.login.ui.widget

import login.agreement.AgreementDialogListener
import com.selmetix.login.function.LoginUserAction

class AgreementChoiceListener(private val listener: AgreementDialogListener?,
                              private val helper: AgreementItemHelper) : AgreementDialogListener {
    override fun onAgree() {
        helper.checkBox.isChecked = true
        listener?.onAgree()
        LoginUserAction.openFunction("useAgreementYes")
    }

    override fun onDisagree() {
        listener?.onDisagree()
        LoginUserAction.openFunction("useAgreementNo")
    }
}
