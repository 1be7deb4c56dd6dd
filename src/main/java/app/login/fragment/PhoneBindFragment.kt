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
    override val layoutId: Int get() = 101

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.login_fragment_binding, container, false)
    }

    override fun initViews(rootView: View) {
        applyThemeBackground()
        applyTextSizes()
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
            layoutId,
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
        mLoginViewModel.emailResult.h(viewLifecycleOwner){
            if (it.isSuccess) {
                mLoginViewModel.sendLoginSmsCode(phoneVerifyViewHelper.getPhoneNumber(), it.deviceId, null)
            }
        }
    }

    private fun applyTextSizes() {
        rootParentView?.findViewById<TextView>(R.id.safe_verify_tips)
            ?.setTextSize(SliderOffsetHelper.adjust(13))
        rootParentView?.findViewById<TextView>(R.id.login_other_verify_name)
            ?.setTextSize(SliderOffsetHelper.adjust(12))
    }

    private fun setupTitleBar() {
        phoneVerifyViewHelper.showOtherVerify(false)
        titleBar.setTitle(getString(R.string.login_bind_title))
        if (LoginApi.instance.commonConfig.isShowLogoWithBackBtn()) {
            titleBar.setLeftImage(LoginApi.instance.commonConfig.getAppLogoIconId(), null)
        }
    }

    private fun checkInput(): Boolean {
        val sendTo = phoneVerifyViewHelper.getPhoneNumber()
        val code = phoneVerifyViewHelper.getVerifyCode()

        if (sendTo.isEmpty() || !phoneVerifyViewHelper.isValidPhone(sendTo)) {
            LoginToast.showResIdToast(R.string.login_ps_input_phone_number)
            return false
        } else if (code.isEmpty() || !phoneVerifyViewHelper.isValidVerifyCode(code)) {
            LoginToast.showResIdToast(R.string.login_ps_input_verify_code)
            return false
        }
        return true
    }

    private fun submitBind() {
        if (!checkInput()) {
            return
        }
        val vs = phoneVerifyViewHelper.getVerifyResult()
        val sendTo = phoneVerifyViewHelper.getPhoneNumber()
        val code = phoneVerifyViewHelper.getVerifyCode()
        if (vs == null) {
            LoginToast.showResIdToast(R.string.login_ps_input_verify_code)
            return
        }
        val loginApi = LoginApi.instance
        loginApi.performLoginWithAction(object : JumpListener {
            override fun onFinish(jumpParam: LoginParams) {
                LoginLogger.log("微信登录", "绑定手机号 WxCode=${param.weiXinCode} sendTo=${sendTo}")
                loginHost.showProgress()
                mLoginViewModel.loginWxWithPhone(
                    loginApi.loginSupportConfig.wxConfig.appId,
                    param.weiXinCode ?: "",
                    sendTo,
                    code,
                    jumpParam.otherInfo
                )
            }

            override fun onNotifyLoginBreak(
                extras: LoginParams,
                errorCode: Int
            ) {
                LoginLogger.log("微信登录", "绑定手机号 notifyLoginBreak errorCode=${errorCode}")
            }
        }, 1, param.apply {
            this.loginAccount = sendTo
            this.countryCode = mLoginViewModel.getNormalizedCountryCode()
        })
    }

    companion object {
        fun create(): PhoneBindFragment {
            return PhoneBindFragment()
        }
    }
}
