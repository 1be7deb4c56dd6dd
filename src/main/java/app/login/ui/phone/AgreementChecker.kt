/*
 * Contract for an agreement check: a listener slot plus the current checked state.
 */
package app.login.ui.phone

import login.agreement.AgreementDialogListener

interface AgreementChecker {
    fun setListener(listener: AgreementDialogListener?)

    fun isChecked(): Boolean
}
