/*
 * Hosts the phone-number and verification-code login page. initViews wires the widgets, including
 * a LoginFormController that holds the phone and code input. It also registers two LiveData
 * observers tied to the view lifecycle that start sending a code: one after viewModel.emailResult
 * succeeds, one after the host's verifyResult succeeds. A login click runs doLogin, which checks
 * the agreement box and validateInput, shows progress, and passes a JumpListener plus the phone
 * and normalized country code to LoginApi.performLoginWithAction; onJumpFinished then calls
 * viewModel.loginByPhone. Both lateinit fields must be set by initViews before doLogin runs.
 */
package app.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.login.res.LoginApi
import app.login.click.LoginToast
import login.flow.JumpListener
import login.page.LoginParams
import app.login.res.IdRes
import app.login.res.LayoutRes
import app.login.res.ResIds
import app.login.ui.phone.LoginButton
import app.login.ui.phone.LoginFormController
import app.login.ui.phone.LogoView
import app.login.ui.phone.OtherLoginLayout
import app.login.ui.phone.PageLoader
import app.login.ui.phone.TopBar
import app.util.ResourceUtils
import com.selmetix.login.ui.widget.AgreementItemHelper

/**
 * 模块: Login
 * 说明: 手机号登录实现
 */
class PhoneLoginFragment : BaseLoginFragment() {
    /**
     * Source of the current phone and code for validation, for the SMS request and for the login
     * call.
     */
    private lateinit var phoneVerifyViewHelper: LoginFormController
    private lateinit var agreementItemHelper: AgreementItemHelper

    /**
     * Method: getLayoutId
     * Parameters: 无
     * @return Int
     */
    override fun getLayoutId(): Int = 1

    /**
     * Method: onLoginClick
     * Parameters: view: View?
     * @return Unit
     */
    private fun onLoginClick(view: View?) {
        doLogin()
    }

    /**
     * Method: initViews
     * Parameters: rootView: View
     * @return Unit
     */
    override fun initViews(rootView: View) {
        applyThemeBackground()

        TopBar.create(loginHost, getLayoutId(), rootView.findViewById(IdRes.login_view_top))
        LogoView.create(rootView.findViewById(IdRes.login_view_logo))
        agreementItemHelper = AgreementItemHelper.create(rootView.findViewById(IdRes.login_view_agreement))
        val loginSupportConfig = LoginApi.loginSupportConfig
        // Passes the send-code view along with the login action view, where the password page
        // passes null.
        LoginButton(loginHost,
            viewLifecycleOwner,
            rootView.findViewById(IdRes.login_action),
            rootView.findViewById(IdRes.login_phone_send_verifycode),
            loginSupportConfig.getActionText(),
            View.OnClickListener { v -> onLoginClick(v) })
        // The same agreement helper instance is also handed to OtherLoginLayout below, and it is
        // assigned above so both calls receive it.
        phoneVerifyViewHelper = LoginFormController.create(
            loginHost,
            getLayoutId(),
            this,
            rootView.findViewById(IdRes.login_view_phone_verify),
            false,
            agreementItemHelper
        )
        OtherLoginLayout.create(loginHost, getLayoutId(), rootView.findViewById(IdRes.login_others_parent), agreementItemHelper)
        PageLoader.create(getLayoutId(), rootView.findViewById(IdRes.login_extra_view))

        // Both settings are applied after create returns, on the controller built just above.
        phoneVerifyViewHelper.showOtherVerify(false)
        phoneVerifyViewHelper.setLayoutType(getLayoutId())

        // Bound to viewLifecycleOwner, so it stops when this view is destroyed. A failed result
        // does nothing; on success the SMS request uses the phone shown at that moment, the
        // result's deviceId and null as the third argument.
        viewModel.emailResult.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess) {
                viewModel.sendLoginSmsCode(phoneVerifyViewHelper.currentAccount(), result.deviceId, null)
            }
        }

        // 校验通过后发送验证码
        loginHost.jumpListener.verifyResult.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess) {
                // Unlike the observer above, this one asks the controller itself to send the code
                // rather than going through the view model.
                phoneVerifyViewHelper.sendVerifyCode()
            }
        }
    }

    /**
     * Method: onKeyboardShown
     * Parameters: height: Int
     * @return Unit
     */
    override fun onKeyboardShown(height: Int) {
        // 键盘弹出时的处理（如果需要）
    }

    /**
     * Method: onKeyboardHidden
     * Parameters: 无
     * @return Unit
     */
    override fun onKeyboardHidden() {
        // 键盘隐藏时的处理（如果需要）
    }

    companion object {
        /**
     * Method: create
     * Parameters: 无
     * @return PhoneLoginFragment
     */
        fun create(): PhoneLoginFragment = PhoneLoginFragment()
    }

    /**
     * Method: onCreateView
     * Parameters: inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
     * @return View?
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.login_fragment_phone, container, false)
    }

    /**
     * Method: validateInput
     * Parameters: 无
     * @return Boolean
     */
    fun validateInput(): Boolean {
        // Checks run in order and stop at the first failure: empty phone, then empty code, then a
        // code rejected by isVerifyCodeValid. Example: an empty phone with any code shows only the
        // wrong-phone toast, and a filled phone with an empty code shows the code toast.
        phoneVerifyViewHelper.let { phoneVerifyViewHelper ->
            val phone = phoneVerifyViewHelper.currentAccount()
            val verifyCode = phoneVerifyViewHelper.currentVerifyCode()
            // Validate phone
            if (phone.isEmpty()) {
                LoginToast.showResIdToast(ResIds.login_tip_wrong_phone)
                return false
            }

            // Validate input
            if (verifyCode.isEmpty()) {
                LoginToast.showResIdToast(ResIds.login_ps_input_verify_code)
                return false
            }
            // A non-empty but invalid code shows the same toast as an empty one.
            if (!phoneVerifyViewHelper.isVerifyCodeValid(verifyCode)) {
                LoginToast.showResIdToast(ResIds.login_ps_input_verify_code)
                return false
            }
            return true
        }
    }

    /**
     * Method: doLogin
     * Parameters: 无
     * @return Unit
     */
    fun doLogin() {
        if (!agreementItemHelper.isChecked()) {
            LoginToast.showToast(ResourceUtils.getString(ResIds.login_local_mobile_agreement));
            return
        }
        if (!validateInput()) {
            return
        }
        loginHost.showProgress()
        val jumpListener = object : JumpListener {
            override fun onJumpPage(loginParams: LoginParams, step: Int) {
                // Defers to JumpListener's default onJumpPage, so unlike the password page the
                // host is not finished here.
                super.onJumpPage(loginParams, step)
            }

            override fun onJumpFinished(loginParams: LoginParams) {
                // Phone and code are read when the callback fires, so they reflect the fields
                // then, not at click time.
                phoneVerifyViewHelper.let { phoneVerifyViewHelper ->
                    viewModel.loginByPhone(phoneVerifyViewHelper.currentAccount(), phoneVerifyViewHelper.currentVerifyCode(), loginParams.getOtherInfo())
                }

            }
        }
        val loginParams = LoginParams()
        loginParams.setLoginAccount(phoneVerifyViewHelper.currentAccount())
        // The phone page adds the normalized country code, which the password page does not send.
        loginParams.setCountryCode(viewModel.getNormalizedCountryCode())
        LoginApi.performLoginWithAction(jumpListener, getLayoutId(), loginParams)
    }
}
