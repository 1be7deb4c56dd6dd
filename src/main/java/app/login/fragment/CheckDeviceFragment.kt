/*
 * Confirms the user by a code sent to a phone number or email address, then carries on into login.
 * initViews binds the views, builds the countdown button and the form controller, draws the
 * current mode and subscribes to the view model's emailResult and verifyResult streams. The
 * other-verify view flips between phone and email mode. The action view validates the input and
 * asks the view model to check the code. A passed check leads to startLogin, which subscribes to
 * loginResult. Repeated failed checks lock the action button through CountdownButton.
 */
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
import app.login.res.ResIds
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

    /**
     * Wraps the action view; onVerifyFailed drives its lock countdown through it.
     */
    private lateinit var actionButtonHelper: CountdownButton
    /**
     * Supplies the typed account and code, the validation checks and the verifyState that
     * submitVerifyCode checks against.
     */
    private lateinit var phoneVerifyViewHelper: LoginFormController
    private lateinit var titleBar: TitleBar
    private lateinit var otherVerifyRootView: View
    private lateinit var otherVerifyIcon: ImageView
    private lateinit var otherVerifyName: TextView

    /**
     * Starts false, so the page opens in phone mode; every send, check and toast branch reads it.
     */
    private var isEmailMode = false
    /**
     * Counts failed code checks since the last lock; a passed check leaves it unchanged.
     */
    private var failCount = 0

    companion object {
        fun create(): CheckDeviceFragment {
            return CheckDeviceFragment()
        }
    }

    /**
     * Runs on each emailResult emission; nothing happens on failure. On success it asks the view
     * model to send a code to the current account for state.deviceId, then records a user action
     * named for the mode.
     */
    fun onVerifyCodeSent(state: VerifyState) {
        if (state.isSuccess) {
            viewModel.sendSmsOrEmailCode(
                isEmailMode,
                phoneVerifyViewHelper.currentAccount(),
                state.deviceId,
                null
            )
            LoginUserAction.openFunction(if (isEmailMode) "emailSendVerifyCode" else "phoneSendVerifyCode")
        }
    }

    fun onVerifyCheckResult(state: VerifyState) {
        // Called before the branch, so the host is finished whether the check passed or failed.
        loginHost.finishHost()
        if (state.isSuccess) {
            startLogin()
        } else {
            onVerifyFailed()
            if (isEmailMode) {
                LoginToast.showResIdToast(ResIds.login_input_email_or_verify_code_error)
            } else {
                LoginToast.showResIdToast(ResIds.login_input_phone_or_verify_code_error)
            }
        }
    }

    /**
     * On success the entered code is cleared before LoginApi completes login with the returned
     * status and auth data; on failure the host switches to page 5.
     */
    fun onLoginResult(authState: LoginAuthState) {
        loginHost.finishHost()
        if (authState.isSuccess) {
            phoneVerifyViewHelper.clearVerifyCode()
            LoginApi.performLogin(object : JumpListener {
                override fun onJumpPage(extras: LoginParams, code: Int) {
                }

                override fun onJumpFinished(jumpParam: LoginParams) {
                    LoginApi.notifyLoginCreated(loginHost.activity, jumpParam.getBundle())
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

    /**
     * Only hides the progress; it does not leave the page.
     */
    fun onBackClick(view: View) {
        loginHost.hideProgress()
    }

    /**
     * A null login info gives a null visaInfo, so that case falls to the page switch.
     */
    private fun startLogin() {
        val loginInfo = SkyProcessor.getInstance().getLoginInfo()
        val visaInfo = if (loginInfo != null) loginInfo.getCurrentAs(VisaInfo::class.java) else null
        // With a VisaInfo of type 5, LoginApi runs the action first and the password login starts
        // only in onJumpFinished, using that holder name, passport number and the jump's other
        // info.
        if (visaInfo != null && visaInfo.type == 5) {
            loginHost.showProgress()
            val listener = object : JumpListener {
                override fun onJumpPage(extras: LoginParams, code: Int) {
                }

                override fun onJumpFinished(jumpParam: LoginParams) {
                    viewModel.loginByPassword(visaInfo.holderName, visaInfo.passportNo, jumpParam.getOtherInfo())
                }
            }
            val params = LoginParams()
            params.setLoginAccount(visaInfo.holderName)
            LoginApi.performLoginWithAction(listener, 5, params)
        } else {
            loginHost.switchPage(5, true, null)
        }
        // loginResult is observed only from here, so login outcomes reach onLoginResult only after
        // a passed code check.
        viewModel.loginResult.observe(viewLifecycleOwner, Observer<LoginAuthState> {
            this.onLoginResult(it)
        })
    }

    /**
     * The icon and label always name the other mode, while the title names the current one; in
     * email mode the label reads phone and the title reads email.
     */
    private fun updateVerifyModeUi() {
        if (isEmailMode) {
            // The `_b` drawable is used unless ThemeConfig reports the white theme.
            otherVerifyIcon.setImageResource(if (!ThemeConfig.isWhiteTheme()) DrawableRes.login_code_login_b else DrawableRes.login_code_login_w)
            otherVerifyName.setText(ResIds.login_phone_verify_name)
            titleBar.title = getString(ResIds.login_email_verify_name)
            phoneVerifyViewHelper.switchMode(true)
            // Falls back to initMail when getEmail2 returns null; an empty result leaves the field
            // as it is.
            val email = SkyProcessor.getInstance().getEmail2()
                ?: SkyProcessor.getInstance().initMail
            if (!TextUtils.isEmpty(email)) {
                phoneVerifyViewHelper.fillEmail(email!!)
            }
        } else {
            otherVerifyIcon.setImageResource(if (!ThemeConfig.isWhiteTheme()) DrawableRes.login_email_click_b else DrawableRes.login_email_click_w)
            otherVerifyName.setText(ResIds.login_email_verify_name)
            titleBar.title = getString(ResIds.login_phone_verify_name)
            phoneVerifyViewHelper.switchMode(false)
            val phone = SkyProcessor.getInstance().getMobile2()
                ?: SkyProcessor.getInstance().initPhone
            if (!TextUtils.isEmpty(phone)) {
                phoneVerifyViewHelper.fillPhone(phone!!)
            }
        }
        // Puts the app logo on the title bar's left image when the common config asks for it.
        if (LoginApi.commonConfig.isShowLogoWithBackBtn) {
            titleBar.setLeftImage(LoginApi.commonConfig.getAppLogoIconId(), null)
        }
    }

    override fun initViews(rootView: View) {
        applyThemeBackground()
        val actionView: TextView = rootView.findViewById(IdRes.login_action)
        val listener = View.OnClickListener { onActionClick(it) }
        // Must be assigned before anything calls onVerifyFailed, because the field is lateinit.
        actionButtonHelper = CountdownButton(actionView, null, "", listener)
        val factory = LoginFormController
        val host = loginHost
        // getLayoutId returns 100 here, and that value is passed as the page type.
        val pageType = this.getLayoutId()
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
        // Runs after all the lateinit views are assigned, because it writes to the icon, the
        // label, the title bar and the form controller.
        updateVerifyModeUi()
        viewModel.emailResult.observe(viewLifecycleOwner, Observer<VerifyState> {
            this.onVerifyCodeSent(it)
        })
        viewModel.verifyResult.observe(viewLifecycleOwner, Observer<VerifyState> {
            this.onVerifyCheckResult(it)
        })
    }

    /**
     * Used as the page type for the form controller, not as the layout that onCreateView inflates.
     */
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

    /**
     * Returns true only when both the account and the code pass. An empty or rejected account
     * gives a mode-specific toast before the code is looked at.
     */
    private fun checkInput(): Boolean {
        val account = phoneVerifyViewHelper.currentAccount()
        val code = phoneVerifyViewHelper.currentVerifyCode()
        if (account.isNullOrEmpty() || !phoneVerifyViewHelper.checkSendTo(account)) {
            if (isEmailMode) {
                LoginToast.showResIdToast(ResIds.login_ps_input_email)
            } else {
                LoginToast.showResIdToast(ResIds.login_ps_input_phone_number)
            }
            return false
        }
        if (code.isNullOrEmpty() || !phoneVerifyViewHelper.isVerifyCodeValid(code)) {
            LoginToast.showResIdToast(ResIds.login_ps_input_verify_code)
            return false
        }
        return true
    }

    private fun submitVerifyCode() {
        if (!checkInput()) {
            return
        }
        // Read after checkInput passes; a null state stops here with the code toast before any
        // progress is shown.
        val verifyState = phoneVerifyViewHelper.verifyState
        val code = phoneVerifyViewHelper.currentVerifyCode()
        if (verifyState == null) {
            LoginToast.showResIdToast(ResIds.login_ps_input_verify_code)
            return
        }
        loginHost.showProgress()
        // Sends verifyState.phoneOrEmail as the target, not the account typed in now.
        viewModel.checkPhoneVerifyCode(isEmailMode, verifyState.phoneOrEmail, code)
    }

    // After three failed checks the action button is locked for a minute.
    private fun onVerifyFailed() {
        // Example: failures one and two only raise the count; the third resets it to 0 and starts
        // a 60000 ms countdown, so the next lock needs three more failures.
        failCount++
        if (failCount >= 3) {
            failCount = 0
            actionButtonHelper.startCountdown(
                ResourceUtils.getString(ResIds.login_reset_one_freeze_format),
                60000
            )
        }
    }
}
