/*
 * Maps the error and result codes carried in LoginParams to a localized tip and shows it in a
 * confirmation dialog. Codes without a mapping, including an error code of 0, show nothing.
 */
package app.login.ui.phone

import android.content.Context
import login.page.LoginParams
import app.login.res.ResIds
import app.login.status.LoginLanguage
import com.selmetix.login.constant.dialog.DialogUtils

object  LoginErrorHandler {

    fun showLoginError(context: Context, param: LoginParams) {
        if (param.getLoginErrorCode() != 0) {
            when (param.getLoginErrorCode()) {
                2, 3 -> {
                    showDialog(context, LoginLanguage.getResString(ResIds.login_session_expired))
                    return
                }
                4 -> {
                    showDialog(context, LoginLanguage.getResString(ResIds.login_kit))
                    return
                }
                5 -> {
                    showDialog(context, LoginLanguage.getResString(ResIds.login_unsafe))
                    return
                }
                // For error 99 the result code decides: 100008 reuses the session-expired tip, 1
                // or 2 show the password tip, 100010 shows the account-init tip, and any other
                // value shows nothing. Example: error 99 with result 2 shows the password tip.
                99 -> if (param.getLoginResultCode() == 100008) {
                    showDialog(context, LoginLanguage.getResString(ResIds.login_session_expired))
                    return
                } else if (!(param.getLoginResultCode() == 1 || param.getLoginResultCode() == 2)) {
                    if (param.getLoginResultCode() == 100010) {
                        showDialog(context, LoginLanguage.getResString(ResIds.login_account_init_tip))
                        return
                    }
                    return
                } else {
                    showDialog(context, LoginLanguage.getResString(ResIds.login_pwd_error_tip))
                    return
                }
            }
            return
        }
        return
    }

    fun showDialog(context: Context, tip: String) {
        DialogUtils.showLoginSureDialog(context, tip, null)
    }
}
