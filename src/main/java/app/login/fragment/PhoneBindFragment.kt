/*
 * Screen for binding a phone number to a WeChat login. initViews builds the action button and the
 * phone and code form. Whenever emailResult reports success, it requests an SMS code for the
 * account currently entered. The button validates the form and asks LoginApi to run action 1 with
 * the params updated. When that callback finishes, it shows progress and calls loginWxWithPhone
 * with the WeChat app id, the code from the arguments, the phone, the verify code and extra info.
 */
package app.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.login.res.LoginApi
import com.selmetix.enterprise.R
import login.config.model.SliderOffsetHelper
import login.flow.JumpListener
import login.page.LoginParams
import app.login.ui.phone.LoginButton
import app.login.ui.phone.LoginFormController
import app.login.click.LoginLogger
import app.login.click.LoginToast
import com.selmetix.login.ui.widget.TitleBar

class PhoneBindFragment : BaseLoginFragment() {
    private lateinit var phoneVerifyViewHelper: LoginFormController
    private lateinit var titleBar: TitleBar
    private lateinit var param: LoginParams
    /**
     * onCreateView does not use this value; it is passed to LoginFormController.create as its
     * second argument.
     */
    override fun getLayoutId(): Int = 101

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.login_fragment_binding, container, false)
    }

    override fun initViews(rootView: View) {
        // Runs after BaseLoginFragment has set rootParentView, which both the theme helper and the
        // text-size helper read.
        applyThemeBackground()
        applyTextSizes()
        // These arguments supply the WeChat code that submitBind reads later.
        param = LoginParams.fromBundle(arguments)
        val actionText = rootView.findViewById<TextView>(R.id.login_action)
        LoginButton(
            loginHost,
            viewLifecycleOwner,
            actionText,
            null,
            "",
        ) { submitBind() }

        phoneVerifyViewHelper = LoginFormController.create(
            loginHost,
            getLayoutId(),
            this,
            rootView.findViewById<ViewGroup>(R.id.login_view_phone_verify),
            false,
            null
        )
        titleBar = rootView.findViewById(R.id.titleBar)
        titleBar.setIconBackOnclickListener {
            loginHost.hideProgress()
        }
        setupTitleBar()
        // An SMS code is requested only on success, using the device id from the result.
        mLoginViewModel.emailResult.observe(viewLifecycleOwner){
            if (it.isSuccess) {
                mLoginViewModel.sendLoginSmsCode(phoneVerifyViewHelper.currentAccount(), it.deviceId, null)
            }
        }
    }

    private fun applyTextSizes() {
        // Sizes go through SliderOffsetHelper.adjust before being set, and a missing view is
        // skipped by the safe calls.
        rootParentView?.findViewById<TextView>(R.id.safe_verify_tips)
            ?.setTextSize(SliderOffsetHelper.adjust(13).toFloat())
        rootParentView?.findViewById<TextView>(R.id.login_other_verify_name)
            ?.setTextSize(SliderOffsetHelper.adjust(12).toFloat())
    }

    private fun setupTitleBar() {
        phoneVerifyViewHelper.showOtherVerify(false)
        titleBar.title = getString(R.string.login_bind_title)
        if (LoginApi.commonConfig.isShowLogoWithBackBtn) {
            titleBar.setLeftImage(LoginApi.commonConfig.getAppLogoIconId(), null)
        }
    }

    private fun checkInput(): Boolean {
        val sendTo = phoneVerifyViewHelper.currentAccount()
        val code = phoneVerifyViewHelper.currentVerifyCode()

        // Account errors are checked before code errors, so each attempt shows at most one toast.
        if (sendTo.isEmpty() || !phoneVerifyViewHelper.checkSendTo(sendTo)) {
            LoginToast.showResIdToast(R.string.login_ps_input_phone_number)
            return false
        } else if (code.isEmpty() || !phoneVerifyViewHelper.isVerifyCodeValid(code)) {
            LoginToast.showResIdToast(R.string.login_ps_input_verify_code)
            return false
        }
        return true
    }

    private fun submitBind() {
        if (!checkInput()) {
            return
        }
        val vs = phoneVerifyViewHelper.verifyState
        val sendTo = phoneVerifyViewHelper.currentAccount()
        val code = phoneVerifyViewHelper.currentVerifyCode()
        // Checked after checkInput, so a well-formed code still fails here when there is no verify
        // state.
        if (vs == null) {
            LoginToast.showResIdToast(R.string.login_ps_input_verify_code)
            return
        }
        val loginApi = LoginApi
        loginApi.performLoginWithAction(object : JumpListener {
            override fun onJumpFinished(jumpParam: LoginParams) {
                LoginLogger.logWithTag("微信登录", "绑定手机号 WxCode=${param.getWeiXinCode()} sendTo=${sendTo}")
                loginHost.showProgress()
                mLoginViewModel.loginWxWithPhone(
                    loginApi.loginSupportConfig.wxConfig.appId,
                    param.getWeiXinCode() ?: "",
                    sendTo,
                    code,
                    jumpParam.getOtherInfo()
                )
            }

            override fun onJumpPage(
                extras: LoginParams,
                errorCode: Int
            ) {
                LoginLogger.logWithTag("微信登录", "绑定手机号 notifyLoginBreak errorCode=${errorCode}")
            }
        }, 1, param.apply {
            this.setLoginAccount(sendTo)
            this.setCountryCode(mLoginViewModel.getNormalizedCountryCode())
        })
    }

    companion object {
        fun create(): PhoneBindFragment {
            return PhoneBindFragment()
        }
    }
}
