/*
 * Starts a WeChat login as soon as its views are set up and sends the result to the login flow.
 * initViews registers both view-model observers and shows progress before the WeChat SDK login
 * starts. The code that comes back is passed to loginByWx, whose loginResult either completes the
 * login and enters the main page or shows the error message. A phoneBindResult with error code 2
 * sends the user to page 101, carrying the WeChat code. When no context is available, or
 * WeChatAuth reports a jump page, the host is finished and the default login page opens if no
 * fragment is showing.
 */
package app.login.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import login.page.LoginHost
import login.page.LoginParams
import app.login.click.LoginLogger
import app.login.click.LoginToast
import login.flow.JumpListener
import app.login.res.LayoutRes
import app.login.res.LoginApi
import app.login.res.ResIds
import app.login.state.LoginAuthState
import app.login.state.VerifyState
import login.wechat.WeChatAuth

class WeChatLoginFragment : BaseLoginFragment() {
    /**
     * Only status 20 is handled; other statuses are ignored. On failure, an empty message gives no
     * toast.
     */
    private fun onLoginStateChanged(loginState: LoginAuthState) {
        if (20 == loginState.status) {
            loginHost.finishHost()
            if (loginState.isSuccess) {
                // Of this listener's two callbacks, only onJumpFinished navigates; onJumpPage just
                // logs the action type.
                LoginApi.performLogin(object : JumpListener {
                    override fun onJumpPage(extras: LoginParams, actionType: Int) {
                        LoginLogger.logWithTag("微信登录", " loginState notifyLoginBreak code=" + actionType)
                    }

                    override fun onJumpFinished(jumpParam: LoginParams) {
                        LoginApi.enterMainPage(loginHost.activity, jumpParam.getBundle())
                    }
                }, loginState.status, loginState.authData, LoginParams())
            } else if (loginState.message.length > 0) {
                LoginLogger.logWithTag("微信登录", " loginState errorMsg=" + loginState.message)
                LoginToast.showToast(loginState.message)
            }

        }
    }

    /**
     * Logs every state, but only error code 2 acts, opening page 101 with the third-party code and
     * this fragment's type.
     */
    private fun onBindingEvent(verifyState: VerifyState) {
        LoginLogger.logWithTag("微信登录", " bindingEvent verifyState=" + verifyState)
        if (verifyState.errorCode == 2) {
            loginHost.finishHost()
            val hostParent: LoginHost = loginHost
            val newParams = LoginParams()
            newParams.setWeiXinCode(verifyState.thirdCode)
            newParams.setFragmentType(getLayoutId())
            hostParent.switchPage(101, false, newParams)
        }
    }

    override fun getLayoutId(): Int {
        return 20
    }

    override fun initViews(rootView: View) {
        // Observers are bound to the fragment itself as lifecycle owner, not to
        // viewLifecycleOwner.
        viewModel.loginResult.observe(this) { state -> onLoginStateChanged(state) }
        viewModel.phoneBindResult.observe(this) { verifyState -> onBindingEvent(verifyState) }
        // Progress is shown before the installation check; when WeChat is missing, neither
        // listener callback runs.
        loginHost.showProgress()
        val context: Context? = getContext()
        if (context != null) {
            val params: LoginParams = LoginParams()
            params.setFragmentType(getLayoutId())
            startWeChatLogin(context, params, object : JumpListener {
                override fun onJumpPage(extras: LoginParams, actionType: Int) {
                    loginHost.finishHost()
                    // The fallback page index is the configured login type count; it opens only
                    // when the host holds no fragment.
                    if (loginHost.fragment == null) {
                        loginHost.switchPage(LoginApi.loginSupportConfig.loginTypeCount, false, null)
                    }
                }

                override fun onJumpFinished(jumpParam: LoginParams) {
                    LoginLogger.logWithTag("微信登录", " wxLogin code=" + jumpParam.getWeiXinCode())
                    // A null WeChat code is sent as an empty string.
                    viewModel.loginByWx(LoginApi.loginSupportConfig.wxConfig.appId, jumpParam.getWeiXinCode() ?: "")
                }
            })
        } else {
            // Without a context the WeChat login cannot start; fall back to the default page
            loginHost.finishHost()
            if (loginHost.fragment == null) {
                loginHost.switchPage(LoginApi.loginSupportConfig.loginTypeCount, false, null)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the onekey layout; no views are looked up from it.
        return inflater.inflate(LayoutRes.login_fragment_onekey, container, false)
    }

    private fun startWeChatLogin(context: Context, params: LoginParams, listener: JumpListener) {
        // When WeChat is not installed, the login is not started: the case is logged and a toast
        // is shown.
        if (!WeChatAuth.isWeChatInstalled(context)) {
            LoginLogger.logWithTag("微信登录", "您的设备未安装微信客户端")
            LoginToast.showResIdToast(ResIds.login_unknown_weixin)
            return
        }
        WeChatAuth.login(params, listener)
    }

    companion object {
        fun createInstance(): WeChatLoginFragment {
            return WeChatLoginFragment()
        }
    }
}
