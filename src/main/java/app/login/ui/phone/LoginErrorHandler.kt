package app.login.ui.phone

import android.content.Context
import login.page.LoginParams
import app.res.StringRes
import app.login.status.LoginLanguage
import com.selmetix.login.constant.dialog.DialogUtils

object  LoginErrorHandler {

    fun showLoginError(context: Context, param: LoginParams) {
        if (param.loginErrorCode != 0) {
            when (param.loginErrorCode) {
                2, 3 -> {
                    showDialog(context, LoginLanguage.getResString(StringRes.login_session_expired))
                    return
                }
                4 -> {
                    showDialog(context, LoginLanguage.getResString(StringRes.login_kit))
                    return
                }
                5 -> {
                    showDialog(context, LoginLanguage.getResString(StringRes.login_unsafe))
                    return
                }
                99 -> if (param.loginResultCode == 100008) {
                    showDialog(context, LoginLanguage.getResString(StringRes.login_session_expired))
                    return
                } else if (!(param.loginResultCode == 1 || param.loginResultCode == 2)) {
                    if (param.loginResultCode == 100010) {
                        showDialog(context, LoginLanguage.getResString(StringRes.login_account_init_tip))
                        return
                    }
                    return
                } else {
                    showDialog(context, LoginLanguage.getResString(StringRes.login_pwd_error_tip))
                    return
                }
            }
            return
        }
        return
    }

    fun showDialog(context: Context, tip: String) {
        DialogUtils.instance.showLoginSureDialog(context, tip, null)
    }
}
