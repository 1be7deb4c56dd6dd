/*
 * Sets up the login page's top bar. A close icon is shown only when both the support config and
 * the common config allow it, and a language toggle is shown when LoginApi supports more
 * languages. Click handlers in the companion take the TopBar as receiver or argument to reach its
 * private host, and both close paths are deferred with ThreadUtils delays.
 */
package app.login.ui.phone

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import login.config.model.SliderOffsetHelper
import app.login.onekey.OneKeyLogin
import login.page.LoginHost
import app.login.res.IdRes
import app.login.res.LoginApi
import app.login.status.LoginLanguage
import com.blankj.utilcode.util.ThreadUtils

internal class TopBar(private val host: LoginHost, loginPageType: Int, topView: ViewGroup) {

    init {
        val loginSupportConfig = LoginApi.loginSupportConfig
        val loginApi = LoginApi
        if (loginSupportConfig.isCloseEnabled(loginPageType)) {//是否支持登录页关闭
            if (loginApi.commonConfig.isShowClosedIcon) {
                val closeView = topView.findViewById<View>(IdRes.login_top_close)
                closeView.visibility = View.VISIBLE
                closeView.setOnClickListener {
                    onCloseClick(loginPageType, this, it)
                }
            }
        }
        if (loginApi.isSupportMoreLanguage) {//多语言
            val languageText = topView.findViewById<TextView>(IdRes.login_top_language)
            languageText.textSize = SliderOffsetHelper.adjust(15).toFloat()
            languageText.visibility = View.VISIBLE
            // The label names the language to switch to: an English UI shows 中文, otherwise it
            // shows En.
            val enText = if (LoginLanguage.isEnglish()) "中文" else "En"
            languageText.text = enText
            languageText.setOnClickListener {
                onLanguageClick(it)
            }
        }
    }

    companion object {
        fun create(host: LoginHost, loginPageType: Int, topView: ViewGroup): TopBar {
            return TopBar(host, loginPageType, topView)
        }

        /**
         * Sends the opposite language code to the jump router. With no router registered, the tap
         * does nothing.
         */
        private fun onLanguageClick(view: View) {
            if (LoginLanguage.isEnglish()) {
                val jumpRouter = LoginApi.getJumpRouter()
                if (jumpRouter != null) {
                    jumpRouter.onTokenChanged("cn")
                }
            } else {
                val jumpRouter = LoginApi.getJumpRouter()
                if (jumpRouter != null) {
                    jumpRouter.onTokenChanged("en")
                }
            }
        }

        private fun TopBar.onCloseClick(loginPageType: Int, topBar: TopBar, view: View) {
            // On page type 2, progress hides immediately and OneKeyLogin's auth activity is
            // dismissed after 400 ms. Other pages only hide progress, after 200 ms.
            if (loginPageType == 2) {
                host.hideProgress()
                ThreadUtils.runOnUiThreadDelayed({
                    clearSession()
                }, 400)
            } else {
                ThreadUtils.runOnUiThreadDelayed({
                    closeLogin(topBar)
                }, 200)
            }
        }

        private fun clearSession() {
            OneKeyLogin.getInstance().dismissAuthActivity()
        }

        /**
         * Reached through runOnUiThreadDelayed, so hideProgress runs on the UI thread.
         */
        private fun closeLogin(topBar: TopBar) {
            topBar.host.hideProgress()
        }

    }

}
