package app.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.login.click.LoginToast
import login.page.LoginParams
import app.login.res.DrawableRes
import app.login.res.IdRes
import app.login.res.LayoutRes
import app.login.res.LoginApi
import app.res.StringRes
import app.login.state.VerifyState
import app.login.ui.phone.CountdownButton
import app.login.ui.phone.LoginFormController
import app.util.ResourceUtils
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.login.function.LoginUserAction
import com.selmetix.login.ui.widget.TitleBar
import com.selmetix.sky.SkyProcessor
import login.config.model.SliderOffsetHelper

class ResetPwdStep1Fragment : BaseLoginFragment() {
    companion object Factory {
        fun create() = ResetPwdStep1Fragment()
    }

    private lateinit var actionButtonHelper: CountdownButton
    private lateinit var phoneVerifyViewHelper: LoginFormController
    private lateinit var otherVerifyRootView: View
    private lateinit var otherVerifyIcon: ImageView
    private lateinit var otherVerifyName: TextView
    private lateinit var titleBar: TitleBar

    private var isEmailMode = false
    private var wrongInputCount = 0

    override fun getLayoutId(): Int = 103

    override fun initViews(rootView: View) {
        applyThemeBackground()
        adjustTipTextSizes()
        isEmailMode = LoginParams.factory.unwrapBundle(arguments).isEmailVerify()
        val handlerInnerLiveData = Observer<VerifyState> { state ->
            loginHost.finishHost()
            if (state.isSuccess) {
                phoneVerifyViewHelper.clearVerifyCode() // 清空当前验证码输入框内容
                //跳转到重置密码页面
                val loginParams = LoginParams()
                loginParams.accountId = state.accountId
                loginParams.ticketKey = state.ticket
                val loginAccount = LoginParams.factory.unwrapBundle(arguments).loginAccount
                if (loginAccount != null) {
                    loginParams.loginAccount = loginAccount
                } else {
                    loginParams.loginAccount = phoneVerifyViewHelper.getAccount()
                }
                loginHost.switchPage(
                    104,
                    true,
                    loginParams
                )
            } else {
                wrongInputCount++
                if (wrongInputCount >= 3) {
                    wrongInputCount = 0
                    actionButtonHelper.startCountdown(
                        ResourceUtils.getString(StringRes.login_reset_one_freeze_format),
                        60000
                    )
                }
                if (isEmailMode) {
                    LoginToast.showResIdToast(StringRes.login_input_email_or_verify_code_error)
                } else {
                    LoginToast.showResIdToast(StringRes.login_input_phone_or_verify_code_error)
                }
            }
            loginHost.finishHost()
        }
        val btn = rootView.findViewById<TextView>(IdRes.login_action)
        actionButtonHelper = CountdownButton(btn, null, "") { onActionClick(it) }

        phoneVerifyViewHelper = LoginFormController.factory.create(
            loginHost,
            getLayoutId(),
            this,
            rootView.findViewById<ViewGroup>(IdRes.login_view_phone_verify),
            isEmailMode,
            null
        )
        titleBar = rootView.findViewById(IdRes.titleBar)
        otherVerifyRootView = rootView.findViewById(IdRes.login_other_verify)
        otherVerifyIcon = rootView.findViewById(IdRes.login_other_verify_icon)
        otherVerifyName = rootView.findViewById(IdRes.login_other_verify_name)
        //关闭邮箱验证码、手机验证码切换时，不显示此右上角图标切换按钮
        if (LoginApi.instance.loginSupportConfig.isOtherVerifyEnabled()) {
            otherVerifyRootView.setVisibility(View.VISIBLE)
            otherVerifyRootView.setOnClickListener { onOtherVerifyClick(it) }
        } else {
            otherVerifyRootView.setVisibility(View.GONE)
        }
        titleBar.setIconBackOnclickListener {
            onBackClick(it)
        }

        refreshVerifyMode()
        viewModel.emailResult.observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                viewModel.sendVerifyCode(
                    isEmailMode,
                    phoneVerifyViewHelper.getAccount(),
                    it.deviceId,
                    null
                )
                LoginUserAction.runFunction(
                    if (isEmailMode) "emailSendVerifyCode"
                    else "phoneSendVerifyCode"
                )
            }
        }

        viewModel.verifyResult.observe(viewLifecycleOwner, handlerInnerLiveData)
    }

    fun adjustTipTextSizes() {
        rootView?.findViewById<TextView>(IdRes.safe_verify_tips)
            ?.setTextSize(SliderOffsetHelper.adjust(13))
        rootView?.findViewById<TextView>(IdRes.login_other_verify_name)
            ?.setTextSize(SliderOffsetHelper.adjust(12))
    }

    fun onActionClick(v: View) {
        submit()
    }

    fun refreshVerifyMode() {
        if (isEmailMode) {
            otherVerifyIcon.setImageResource(
                if (ThemeConfig.isLightTheme()) DrawableRes.login_code_login_b
                else DrawableRes.login_code_login_w
            )
            otherVerifyName.setText(StringRes.login_phone_verify_name)
            phoneVerifyViewHelper.setEmailMode(true)
            titleBar.setTitle(getString(StringRes.login_email_verify_name))
            if (LoginApi.instance.isSkyLoggedIn()) {
                val email = SkyProcessor.instance.authData?.getEmail()
                if (!email.isNullOrEmpty()) {
                    phoneVerifyViewHelper.setEmail(email)
                }
            }

        } else {
            otherVerifyIcon.setImageResource(
                if (ThemeConfig.isLightTheme()) DrawableRes.login_email_click_b
                else DrawableRes.login_email_click_w
            )
            otherVerifyName.setText(StringRes.login_email_verify_name)
            phoneVerifyViewHelper.setEmailMode(false)
            titleBar.setTitle(getString(StringRes.login_phone_verify_name))
            if (LoginApi.instance.isSkyLoggedIn()) {
                val mobile = SkyProcessor.instance.authData?.getMobile()
                if (mobile != null && mobile.isNotEmpty()) {
                    phoneVerifyViewHelper.setMobile(mobile)
                }
            } else {
                phoneVerifyViewHelper.restoreAccount(getLayoutId())
            }
        }
        if (LoginApi.instance.commonConfig.isShowLogoWithBackBtn()) {
            titleBar.setLeftImage(LoginApi.instance.commonConfig.appLogoIconId, null)
        }
    }

    fun onOtherVerifyClick(v: View) {
        isEmailMode = !isEmailMode
        refreshVerifyMode()
    }

    fun onBackClick(v: View): Unit {
        loginHost.hideProgress()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View = inflater.inflate(LayoutRes.login_fragment_reset_pwd_step1, container, false)

    private fun submit() {
        if (!validateInput()) {
            return
        }
        val resetPwdState = phoneVerifyViewHelper.getVerifyState()
        val verifyCode = phoneVerifyViewHelper.getVerifyCode()
        if (resetPwdState == null) {
            LoginToast.showResIdToast(StringRes.login_ps_input_verify_code)
            return
        }
        loginHost.showProgress()
        viewModel.checkResetPwdVerifyCode(
            isEmailMode,
            resetPwdState.accountId,
            verifyCode
        )

    }

    private fun validateInput(): Boolean {
        //检查输入项是否都不为空,长度是否合法
        //检查手机号码是否合法
        val account = phoneVerifyViewHelper.getAccount()
        val verifyCode = phoneVerifyViewHelper.getVerifyCode()
        if (account.isEmpty() || !phoneVerifyViewHelper.isAccountValid(account))  {
            if (isEmailMode) {
                LoginToast.showResIdToast(StringRes.login_ps_input_email)
            } else {
                LoginToast.showResIdToast(StringRes.login_ps_input_phone_number)
            }
            return false
        }
        if (verifyCode.isEmpty() || !phoneVerifyViewHelper.isVerifyCodeValid(verifyCode)) {
            LoginToast.showResIdToast(StringRes.login_ps_input_verify_code)
            return false
        }
        return true
    }
}
