/*
 * Shows the register link only when the support config allows it. On a tap, it switches the host
 * to page 105 only if LoginApi.checkLoginSupported returns false.
 */
package app.login.ui.phone

import android.view.View
import android.widget.TextView
import login.page.LoginHost
import app.login.res.LoginApi

class RegisterButton(private val host: LoginHost, private val registerView: TextView) {
    init {
        val loginSupportConfig = LoginApi.loginSupportConfig
        if (loginSupportConfig.isRegisterVisible) {
            registerView.visibility = View.VISIBLE
            registerView.setOnClickListener {
                onRegisterClick(it)
            }
        }
    }

    companion object {
        fun create(host: LoginHost, topView: TextView): RegisterButton {
            return RegisterButton(host, topView)
        }

        /**
         * Declared as an extension on RegisterButton so the companion can read the instance's
         * private host and registerView.
         */
        private fun RegisterButton.onRegisterClick(view: View) {
            if (!LoginApi.checkLoginSupported(registerView.context)) {
                host.switchPage(105, false, null)
            }
        }

    }

}
