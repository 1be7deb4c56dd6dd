/*
 * Runs the first step of a password reset, where the user enters a phone number or an email plus a
 * verification code. initViews binds the views and form helper, then observes two view-model
 * results: emailResult triggers sending a code, and verifyResult either moves on to the next page
 * or counts a failed attempt. The isEmailMode flag is shared by every path: it is read from the
 * arguments, flipped by the other-verify control and read when choosing toasts, icons and
 * view-model calls. All lateinit fields must be assigned before refreshVerifyMode or submit run.
 */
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
import app.login.res.ResIds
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

    /**
     * False means phone mode; the form helper, the send and check calls and the error toasts all
     * follow this flag.
     */
    private var isEmailMode = false
    /**
     * Counts failed verify results. It goes back to 0 only when it reaches 3, not on success.
     */
    private var wrongInputCount = 0

    override fun getLayoutId(): Int = 103

    override fun initViews(rootView: View) {
        applyThemeBackground()
        adjustTipTextSizes()
        // Read before LoginFormController.create below, because the helper is built in this mode.
        isEmailMode = LoginParams.fromBundle(arguments).getEmailVerify()
        // Built here but registered on verifyResult only at the end of initViews.
        val handlerInnerLiveData = Observer<VerifyState> { state ->
            loginHost.finishHost()
            if (state.isSuccess) {
                phoneVerifyViewHelper.clearVerifyCode() // 清空当前验证码输入框内容
                //跳转到重置密码页面
                val loginParams = LoginParams()
                loginParams.setAccountId(state.accountId)
                loginParams.setTicketKey(state.ticket)
                // An account passed in the arguments wins over what the user typed into the form.
                val loginAccount = LoginParams.fromBundle(arguments).getLoginAccount()
                if (loginAccount != null) {
                    loginParams.setLoginAccount(loginAccount)
                } else {
                    loginParams.setLoginAccount(phoneVerifyViewHelper.currentAccount())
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
                        ResourceUtils.getString(ResIds.login_reset_one_freeze_format),
                        60000
                    )
                }
                if (isEmailMode) {
                    LoginToast.showResIdToast(ResIds.login_input_email_or_verify_code_error)
                } else {
                    LoginToast.showResIdToast(ResIds.login_input_phone_or_verify_code_error)
                }
            }
            loginHost.finishHost()
        }
        val btn = rootView.findViewById<TextView>(IdRes.login_action)
        // Clicks go to onActionClick, which calls submit.
        actionButtonHelper = CountdownButton(btn, null, "") { onActionClick(it) }

        phoneVerifyViewHelper = LoginFormController.create(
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
        if (LoginApi.loginSupportConfig.isOtherVerifyEnabled()) {
            otherVerifyRootView.setVisibility(View.VISIBLE)
            otherVerifyRootView.setOnClickListener { onOtherVerifyClick(it) }
        } else {
            otherVerifyRootView.setVisibility(View.GONE)
        }
        titleBar.setIconBackOnclickListener {
            onBackClick(it)
        }

        // This must come after every lateinit view and helper above is assigned, because
        // refreshVerifyMode reads them.
        refreshVerifyMode()
        // Sends a code only on a successful result. It uses the current account, the result's
        // deviceId and the current mode, and logs an action name for that mode.
        viewModel.emailResult.observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                viewModel.sendVerifyCode(
                    isEmailMode,
                    phoneVerifyViewHelper.currentAccount(),
                    it.deviceId,
                    null
                )
                LoginUserAction.openFunction(
                    if (isEmailMode) "emailSendVerifyCode"
                    else "phoneSendVerifyCode"
                )
            }
        }

        viewModel.verifyResult.observe(viewLifecycleOwner, handlerInnerLiveData)
    }

    /**
     * Base sizes 13 and 12 go through SliderOffsetHelper.adjust. The safe calls mean nothing
     * changes while the fragment has no view.
     */
    fun adjustTipTextSizes() {
        view?.findViewById<TextView>(IdRes.safe_verify_tips)
            ?.setTextSize(SliderOffsetHelper.adjust(13).toFloat())
        view?.findViewById<TextView>(IdRes.login_other_verify_name)
            ?.setTextSize(SliderOffsetHelper.adjust(12).toFloat())
    }

    fun onActionClick(v: View) {
        submit()
    }

    /**
     * The icon and label show the mode the user can switch to, while the title shows the current
     * mode. The form is prefilled from the signed-in account's auth data when that value is
     * present.
     */
    fun refreshVerifyMode() {
        if (isEmailMode) {
            otherVerifyIcon.setImageResource(
                if (ThemeConfig.isWhiteTheme()) DrawableRes.login_code_login_b
                else DrawableRes.login_code_login_w
            )
            otherVerifyName.setText(ResIds.login_phone_verify_name)
            phoneVerifyViewHelper.switchMode(true)
            titleBar.title = getString(ResIds.login_email_verify_name)
            if (LoginApi.isSkyLoggedIn) {
                val email = SkyProcessor.getInstance().authData?.getEmail()
                if (!email.isNullOrEmpty()) {
                    phoneVerifyViewHelper.fillEmail(email)
                }
            }

        } else {
            otherVerifyIcon.setImageResource(
                if (ThemeConfig.isWhiteTheme()) DrawableRes.login_email_click_b
                else DrawableRes.login_email_click_w
            )
            otherVerifyName.setText(ResIds.login_email_verify_name)
            phoneVerifyViewHelper.switchMode(false)
            titleBar.title = getString(ResIds.login_phone_verify_name)
            if (LoginApi.isSkyLoggedIn) {
                val mobile = SkyProcessor.getInstance().authData?.getMobile()
                if (mobile != null && mobile.isNotEmpty()) {
                    phoneVerifyViewHelper.fillPhone(mobile)
                }
            } else {
                // Cached input is looked up by this fragment's layout id. This happens only in
                // phone mode without a sign-in.
                phoneVerifyViewHelper.restoreCachedInput(getLayoutId())
            }
        }
        // The app logo replaces the back image in either mode when the common config asks for it.
        if (LoginApi.commonConfig.isShowLogoWithBackBtn) {
            titleBar.setLeftImage(LoginApi.commonConfig.getAppLogoIconId(), null)
        }
    }

    fun onOtherVerifyClick(v: View) {
        // Toggling then redrawing keeps the form, title and icon in step with the flag.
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

    /**
     * The result does not come back from this call. The verifyResult observer in initViews handles
     * it, including the progress shown here.
     */
    private fun submit() {
        if (!validateInput()) {
            return
        }
        // The helper's verifyState supplies the accountId for the check. When it is null, the user
        // is asked for a code and nothing is sent.
        val resetPwdState = phoneVerifyViewHelper.verifyState
        val verifyCode = phoneVerifyViewHelper.currentVerifyCode()
        if (resetPwdState == null) {
            LoginToast.showResIdToast(ResIds.login_ps_input_verify_code)
            return
        }
        loginHost.showProgress()
        viewModel.checkResetPwdVerifyCode(
            isEmailMode,
            resetPwdState.accountId,
            verifyCode
        )

    }

    /**
     * The account is checked before the code, so when both are wrong only the account toast
     * appears. The account toast wording follows the current mode.
     */
    private fun validateInput(): Boolean {
        //检查输入项是否都不为空,长度是否合法
        //检查手机号码是否合法
        val account = phoneVerifyViewHelper.currentAccount()
        val verifyCode = phoneVerifyViewHelper.currentVerifyCode()
        if (account.isEmpty() || !phoneVerifyViewHelper.checkSendTo(account))  {
            if (isEmailMode) {
                LoginToast.showResIdToast(ResIds.login_ps_input_email)
            } else {
                LoginToast.showResIdToast(ResIds.login_ps_input_phone_number)
            }
            return false
        }
        // An empty code fails before isVerifyCodeValid is consulted.
        if (verifyCode.isEmpty() || !phoneVerifyViewHelper.isVerifyCodeValid(verifyCode)) {
            LoginToast.showResIdToast(ResIds.login_ps_input_verify_code)
            return false
        }
        return true
    }
}
