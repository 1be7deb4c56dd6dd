/*
 * Runs one-key login as soon as the views are set up, and falls back to the host's default page on
 * failure. requestOneKeyToken gets a token map from OneKeyLogin and passes it through
 * LoginApi.performLoginWithAction. It then reaches verifyToken by way of OneKeyTokenCallback.
 * SkyLoginManager checks the token, and VerifyTokenCallback turns the result into
 * requestOneKeyLogin, which finishes login and opens the main page. Each failure in this chain
 * calls onJumpPage on the listener built in initViews.
 */
package app.login.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.callback.ValueCallback2
import app.login.LoginResultCallback
import app.login.click.LoginLogger
import app.login.click.LoginToast
import app.login.onekey.OneKeyLogin
import app.login.res.LayoutRes
import app.login.res.LoginApi
import app.login.res.ResIds
import app.login.session.SkyLoginManager
import app.login.status.LoginLanguage
import app.sky.site.SiteManager
import app.util.ThreadHelper
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.sky.api.data.AuthData
import login.flow.JumpListener
import login.page.LoginHost
import login.page.LoginParams
import java.util.HashMap

class OneKeyLoginFragment : BaseLoginFragment() {

    companion object {
        fun create(): OneKeyLoginFragment {
            return OneKeyLoginFragment()
        }
    }

    /**
     * Completes a verified one-key login by copying the jump's other info into a Bundle of strings
     * and opening the main page.
     */
    class OneKeyJumpCallback(
        private val activity: FragmentActivity
    ) : JumpListener {

        override fun onJumpFinished(jumpParam: LoginParams) {
            val bundle = Bundle()
            for ((key, value) in jumpParam.getOtherInfo().entries) {
                bundle.putString(key, value)
            }
            ThreadUtils.runOnUiThread { startActivityWithBundle(activity, bundle) }
            // Posted 1000 ms after the main page launch, so the auth activity is dismissed only
            // after that delay.
            ThreadUtils.runOnUiThreadDelayed({ dismissLoading() }, 1000)
        }

        private fun startActivityWithBundle(activity: FragmentActivity, bundle: Bundle) {
            LoginApi.enterMainPage(activity, bundle)
        }

        private fun dismissLoading() {
            OneKeyLogin.getInstance().dismissAuthActivity()
        }
    }

    /**
     * Carries the token and the extra map through LoginApi's action step; onJumpPage is forwarded
     * unchanged.
     */
    class OneKeyTokenCallback(
        private val map: HashMap<String, String>,
        private val fragment: OneKeyLoginFragment,
        private val host: LoginHost,
        private val listener: JumpListener?,
        private val token: String
    ) : JumpListener {

        override fun onJumpPage(extras: LoginParams, code: Int) {
            listener?.onJumpPage(extras, code)
        }

        override fun onJumpFinished(jumpParam: LoginParams) {
            // Merges the token map into the jump params, with the map's values replacing any
            // entries under the same key, before verifying.
            jumpParam.getOtherInfo().putAll(map)
            fragment.verifyToken(host, listener, token, jumpParam)
        }
    }

    /**
     * Turns the session check result into the next step, always on the UI thread because both
     * handlers post through ThreadHelper.runOnUi.
     */
    class VerifyTokenCallback(
        private val listener: JumpListener?,
        private val params: LoginParams,
        private val fragment: OneKeyLoginFragment,
        private val host: LoginHost
    ) : LoginResultCallback {

        override fun onSuccess(data: AuthData?) {
            ThreadHelper.runOnUi { onVerifyData(data, listener, params, fragment, host) }
        }

        override fun onFailure(code: Int) {
            ThreadHelper.runOnUi { onVerifyError(code, listener, params) }
        }

        private fun onVerifyData(
            data: AuthData?,
            listener: JumpListener?,
            params: LoginParams,
            fragment: OneKeyLoginFragment,
            host: LoginHost
        ) {
            // A success without data is reported to the listener as code -1.
            if (data == null) {
                listener?.onJumpPage(params, -1)
            } else {
                fragment.requestOneKeyLogin(host.activity, data)
            }
        }

        private fun onVerifyError(code: Int, listener: JumpListener?, params: LoginParams) {
            val message = SkyLoginManager.getAuthErrorMessage(code)
            // The error text is shown only when it is non-empty; the listener gets the code either
            // way.
            if (!TextUtils.isEmpty(message)) {
                LoginToast.showToast(message)
            }
            listener?.onJumpPage(params, code)
        }
    }

    override fun getLayoutId(): Int {
        return 2
    }

    override fun initViews(rootView: View) {
        // One-key login is not offered for this site.
        if (SiteManager.siteTag == 2) {
            LoginToast.showToast(LoginLanguage.getResString(ResIds.login_onekey_unavailable))
            // Switches to the default page only when the host has no fragment showing; no token is
            // requested for this site.
            if (loginHost.fragment == null) {
                loginHost.switchPage(LoginApi.loginSupportConfig.getDefaultPageType(), false, null)
            }
            return
        }
        val host = loginHost
        val params = LoginParams()
        params.setFragmentType(getLayoutId())
        // This listener is the single failure sink. It logs the code, falls back to the default
        // page when the host has no fragment, and dismisses the auth activity.
        requestOneKeyToken(host, params, object : JumpListener {
            override fun onJumpPage(extras: LoginParams, code: Int) {
                LoginLogger.logWithTag("一键登录", "失败 error=$code")
                if (loginHost.fragment == null) {
                    loginHost.switchPage(
                        LoginApi.loginSupportConfig.getDefaultPageType(),
                        false,
                        null
                    )
                }
                OneKeyLogin.getInstance().dismissAuthActivity()
            }
        })
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return layoutInflater.inflate(LayoutRes.login_fragment_onekey, viewGroup, false)
    }

    /**
     * Finishes the host every time the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        loginHost.finishHost()
    }

    /**
     * Private, yet the nested callback classes call it and verifyToken, which Kotlin allows from
     * nested classes.
     */
    private fun requestOneKeyLogin(activity: FragmentActivity, data: AuthData) {
        LoginApi.performLogin(OneKeyJumpCallback(activity), 2, data, LoginParams())
    }

    private fun requestOneKeyToken(
        host: LoginHost,
        params: LoginParams,
        jumpListener: JumpListener?
    ) {
        // Progress shows until one of the callbacks below finishes the host; the success callback
        // does not finish it here.
        host.showProgress()
        OneKeyLogin.getInstance().login(host, object : ValueCallback2<HashMap<String, String>> {

            override fun onStatusChanged(code: Int, yimeiCode: Int, message: String) {
                host.finishHost()
                LoginLogger.logWithTag(
                    "一键登录",
                    "gotoOneKeyLoginPage yimeiCode=$yimeiCode error=$message"
                )
                // A toast is shown only for code -1 when the arguments record a last page above 0;
                // with last page 0 the listener is still told, but silently.
                if (code == -1 && LoginParams
                        .fromBundle(arguments).getLastPage() > 0
                ) {
                    val errorMessage = SkyLoginManager.getOneKeyLoginErrorMessage(yimeiCode)
                    if (!TextUtils.isEmpty(errorMessage)) {
                        LoginToast.showToast(errorMessage)
                    }
                }
                jumpListener?.onJumpPage(params, code)
            }

            override fun onError(code: Int, message: String) {
                host.finishHost()
                LoginLogger.logWithTag("一键登录", "gotoOneKeyLoginPage error=$message")
                if (code == -1 && LoginParams.fromBundle(arguments).getLastPage() > 0) {
                    LoginToast.showToast(LoginLanguage.getResString(ResIds.login_onekey_unavailable))
                }
                jumpListener?.onJumpPage(params, code)
            }

            override fun call(yimeiMap: HashMap<String, String>) {
                // The map must contain "token", or `!!` throws. Removing it keeps the token out of
                // the other info, and it travels separately in setYimeiToken and the callback.
                val token = yimeiMap.remove("token")!!
                val tokenCallback =
                    OneKeyTokenCallback(yimeiMap, this@OneKeyLoginFragment, host, jumpListener, token)
                val loginParams = LoginParams()
                loginParams.setYimeiToken(token)
                loginParams.setOtherInfo(yimeiMap)
                LoginApi.performLoginWithAction(tokenCallback, 2, loginParams)
            }
        })
    }

    /**
     * Sends the token together with the merged other info to SkyLoginManager; VerifyTokenCallback
     * receives the result.
     */
    private fun verifyToken(
        host: LoginHost,
        listener: JumpListener?,
        token: String,
        params: LoginParams
    ) {
        SkyLoginManager
            .loginWithSession(token, params.getOtherInfo(), VerifyTokenCallback(listener, params, this, host))
    }
}
