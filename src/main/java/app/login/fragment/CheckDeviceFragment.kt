package app.login.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.login.click.LoginToast
import app.login.res.DrawableRes
import app.login.res.IdRes
import app.login.res.LayoutRes
import app.login.res.LoginApi
import app.res.StringRes
import app.login.state.LoginAuthState
import app.login.state.VerifyState
import app.login.ui.phone.CountdownButton
import app.login.ui.phone.LoginFormController
import h.k.t.l0.visa.VisaInfo
import app.util.ResourceUtils
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.login.function.LoginUserAction
import com.selmetix.login.ui.widget.TitleBar
import com.selmetix.sky.SkyProcessor
import login.flow.JumpListener
import login.page.LoginParams

class CheckDeviceFragment : BaseLoginFragment() {

    private lateinit var actionButtonHelper: CountdownButton
    private lateinit var phoneVerifyViewHelper: LoginFormController
    private lateinit var titleBar: TitleBar
    private lateinit var otherVerifyRootView: View
    private lateinit var otherVerifyIcon: ImageView
    private lateinit var otherVerifyName: TextView

    private var isEmailMode = false
    private var failCount = 0

    companion object {
        fun create(): CheckDeviceFragment {
            return CheckDeviceFragment()
        }
    }

    fun onVerifyCodeSent(state: VerifyState) {
        if (state.isSuccess) {
            viewModel.sendSmsOrEmailCode(
                isEmailMode,
                phoneVerifyViewHelper.getPhoneNumber(),
                state.deviceId,
                null
            )
            LoginUserAction.runFunction(if (isEmailMode) "emailSendVerifyCode" else "phoneSendVerifyCode")
        }
    }

    fun onVerifyCheckResult(state: VerifyState) {
        loginHost.finishHost()
        if (state.isSuccess) {
            startLogin()
        } else {
            onVerifyFailed()
            if (isEmailMode) {
                LoginToast.showResIdToast(StringRes.login_input_email_or_verify_code_error)
            } else {
                LoginToast.showResIdToast(StringRes.login_input_phone_or_verify_code_error)
            }
        }
    }

    fun onLoginResult(authState: LoginAuthState) {
        loginHost.finishHost()
        if (authState.isSuccess) {
            phoneVerifyViewHelper.clear()
            LoginApi.performLogin(object : JumpListener {
                override fun onJumpPage(extras: LoginParams, code: Int) {
                }

                override fun onJumpFinished(jumpParam: LoginParams) {
                    LoginApi.notifyLoginCreated(loginHost.activity, jumpParam.bundle)
                }
            }, authState.status, authState.authData, LoginParams())
        } else {
            loginHost.switchPage(5, true, null)
        }
    }

    fun onActionClick(view: View) {
        submitVerifyCode()
    }

    fun onOtherVerifyClick(view: View) {
        isEmailMode = !isEmailMode
        updateVerifyModeUi()
    }

    fun onBackClick(view: View) {
        loginHost.hideProgress()
    }

    private fun startLogin() {
        val loginInfo = SkyProcessor.getInstance().getLoginInfo()
        val visaInfo = if (loginInfo != null) loginInfo.getCurrentAs(VisaInfo::class.java) else null
        if (visaInfo != null && visaInfo.type == 5) {
            loginHost.showProgress()
            val listener = object : JumpListener {
                override fun onJumpPage(extras: LoginParams, code: Int) {
                }

                override fun onJumpFinished(jumpParam: LoginParams) {
                    viewModel.loginByPassword(visaInfo.holderName, visaInfo.passportNo, jumpParam.otherInfo)
                }
            }
            val params = LoginParams()
            params.loginAccount = visaInfo.holderName
            LoginApi.performLoginWithAction(listener, 5, params)
        } else {
            loginHost.switchPage(5, true, null)
        }
        viewModel.loginResult.observe(viewLifecycleOwner, Observer<LoginAuthState> {
            this.onLoginResult(it)
        })
    }

    private fun updateVerifyModeUi() {
        if (isEmailMode) {
            otherVerifyIcon.setImageResource(if (ThemeConfig.isDarkTheme()) DrawableRes.login_code_login_b else DrawableRes.login_code_login_w)
            otherVerifyName.setText(StringRes.login_phone_verify_name)
            titleBar.setTitle(getString(StringRes.login_email_verify_name))
            phoneVerifyViewHelper.setEmailMode(true)
            val email = SkyProcessor.getInstance().getEmail2()
                ?: SkyProcessor.getInstance().initMail
            if (!TextUtils.isEmpty(email)) {
                phoneVerifyViewHelper.setEmail(email!!)
            }
        } else {
            otherVerifyIcon.setImageResource(if (ThemeConfig.isDarkTheme()) DrawableRes.login_email_click_b else DrawableRes.login_email_click_w)
            otherVerifyName.setText(StringRes.login_email_verify_name)
            titleBar.setTitle(getString(StringRes.login_phone_verify_name))
            phoneVerifyViewHelper.setEmailMode(false)
            val phone = SkyProcessor.getInstance().getMobile2()
                ?: SkyProcessor.getInstance().initPhone
            if (!TextUtils.isEmpty(phone)) {
                phoneVerifyViewHelper.setPhone(phone!!)
            }
        }
        if (LoginApi.getCommonConfig().isShowLogoWithBackBtn()) {
            titleBar.setLeftImage(LoginApi.getCommonConfig().getAppLogoIconId(), null)
        }
    }

    override fun initViews(rootView: View) {
        applyThemeBackground()
        val actionView: TextView = rootView.findViewById(IdRes.login_action)
        val listener = View.OnClickListener { onActionClick(it) }
        actionButtonHelper = CountdownButton(actionView, null, "", listener)
        val factory = LoginFormController
        val host = loginHost
        val pageType = this.layoutId
        phoneVerifyViewHelper = factory.create(
            host, pageType, this, rootView.findViewById(IdRes.login_view_phone_verify),
            isEmailMode, null
        )
        titleBar = rootView.findViewById(IdRes.titleBar)
        otherVerifyRootView = rootView.findViewById(IdRes.login_other_verify)
        otherVerifyIcon = rootView.findViewById(IdRes.login_other_verify_icon)
        otherVerifyName = rootView.findViewById(IdRes.login_other_verify_name)
        otherVerifyRootView.setVisibility(View.VISIBLE)
        otherVerifyRootView.setOnClickListener { onOtherVerifyClick(it) }
        titleBar.setIconBackOnclickListener { onBackClick(it) }
        updateVerifyModeUi()
        viewModel.emailResult.observe(viewLifecycleOwner, Observer<VerifyState> {
            this.onVerifyCodeSent(it)
        })
        viewModel.verifyResult.observe(viewLifecycleOwner, Observer<VerifyState> {
            this.onVerifyCheckResult(it)
        })
    }

    override fun getLayoutId(): Int {
        return 100
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val inflate =
            layoutInflater.inflate(LayoutRes.login_fragment_check_device, viewGroup, false)
        return inflate
    }

    private fun checkInput(): Boolean {
        val account = phoneVerifyViewHelper.getPhoneNumber()
        val code = phoneVerifyViewHelper.getVerifyCode()
        if (account.isNullOrEmpty() || !phoneVerifyViewHelper.isValidPhone(account)) {
            if (isEmailMode) {
                LoginToast.showResIdToast(StringRes.login_ps_input_email)
            } else {
                LoginToast.showResIdToast(StringRes.login_ps_input_phone_number)
            }
            return false
        }
        if (code.isNullOrEmpty() || !phoneVerifyViewHelper.isValidCode(code)) {
            LoginToast.showResIdToast(StringRes.login_ps_input_verify_code)
            return false
        }
        return true
    }

    private fun submitVerifyCode() {
        if (!checkInput()) {
            return
        }
        val verifyState = phoneVerifyViewHelper.getVerifyState()
        val code = phoneVerifyViewHelper.getVerifyCode()
        if (verifyState == null) {
            LoginToast.showResIdToast(StringRes.login_ps_input_verify_code)
            return
        }
        loginHost.showProgress()
        viewModel.checkPhoneVerifyCode(isEmailMode, verifyState.phoneOrEmail, code)
    }

    // After three failed checks the action button is locked for a minute.
    private fun onVerifyFailed() {
        failCount++
        if (failCount >= 3) {
            failCount = 0
            actionButtonHelper.startCountdown(
                ResourceUtils.getString(StringRes.login_reset_one_freeze_format),
                60000
            )
        }
    }
}
