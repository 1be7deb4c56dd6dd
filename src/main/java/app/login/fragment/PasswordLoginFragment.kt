/*
 * Hosts the account-and-password login page. initViews attaches each widget to views from the
 * layout that onCreateView inflated, and keeps the agreement helper and the password panel in
 * fields because doLogin reads them later. A login click runs doLogin, which checks the agreement
 * box, runs validateInput, caches the account, shows progress and hands a JumpListener to
 * LoginApi.performLoginWithAction. That listener later either closes the host or calls
 * viewModel.loginByPassword. Both fields are lateinit, so doLogin and validateInput may only run
 * after initViews.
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
import app.login.ui.phone.OtherLoginLayout
import app.login.ui.phone.PageLoader
import app.login.ui.phone.PasswordLoginPanel
import app.login.ui.phone.RegisterButton
import app.login.ui.phone.TopBar
import app.login.ui.phone.LogoView
import app.util.ResourceUtils
import com.selmetix.login.ui.widget.AgreementItemHelper

/**
 * 模块: Login
 * 说明: 账号密码登录实现
 */
class PasswordLoginFragment : BaseLoginFragment() {
    /**
     * Set in initViews; validateInput, doLogin and the jump listener all read the account and
     * password through it.
     */
    private lateinit var accountPwdViewHelper: PasswordLoginPanel
    private lateinit var agreementItemHelper: AgreementItemHelper

    /**
     * Method: getLayoutId
     * Parameters: 无
     * @return Int
     */
    override fun getLayoutId(): Int = 5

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

        // The same getLayoutId value identifies this page to TopBar, OtherLoginLayout, PageLoader
        // and performLoginWithAction.
        TopBar.create(loginHost, getLayoutId(), rootView.findViewById(IdRes.login_view_top))
        LogoView.create(rootView.findViewById(IdRes.login_view_logo))
        // Assigned before OtherLoginLayout.create because that call receives this helper.
        agreementItemHelper = AgreementItemHelper.create(rootView.findViewById(IdRes.login_view_agreement))
        val loginSupportConfig = LoginApi.loginSupportConfig
        // Null passes no second view here, where the phone page passes its send-code view; the
        // click listener routes to doLogin.
        LoginButton(loginHost, viewLifecycleOwner, rootView.findViewById(IdRes.login_action), null, loginSupportConfig.getActionText(), View.OnClickListener { v -> onLoginClick(v) })
        accountPwdViewHelper = PasswordLoginPanel.create(loginHost, this, rootView.findViewById(IdRes.login_view_account_pwd))
        OtherLoginLayout.create(loginHost, getLayoutId(), rootView.findViewById(IdRes.login_others_parent), agreementItemHelper)
        PageLoader.create(getLayoutId(), rootView.findViewById(IdRes.login_extra_view))
        RegisterButton.create(loginHost, rootView.findViewById(IdRes.login_register))

        // Runs last, so the panel it works on already exists.
        accountPwdViewHelper.restoreAccount()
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
     * @return PasswordLoginFragment
     */
    fun create(): PasswordLoginFragment = PasswordLoginFragment()
    }

    /**
     * Method: onCreateView
     * Parameters: inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
     * @return View?
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.login_fragment_password, container, false)
    }

    /**
     * Method: validateInput
     * Parameters: 无
     * @return Boolean
     */
    fun validateInput(): Boolean {
        // Example: account "abc" with an empty password takes the first branch and shows the
        // empty-input toast, while a non-empty password that fails isPasswordValid shows the
        // literal format toast instead.
        val accountTxt = accountPwdViewHelper.getAccount()
        val passwordTxt = accountPwdViewHelper.getPasswordTxt()
        if (accountTxt.isEmpty() || passwordTxt.isEmpty()) {
            LoginToast.showResIdToast(ResIds.login_ps_input_empty)
            return false
        } else if (!accountPwdViewHelper.isPasswordValid(passwordTxt)) {
            LoginToast.showToast("密码格式未校验通过")
            return false
        }
        return true
    }

    /**
     * Method: doLogin
     * Parameters: 无
     * @return Unit
     */
    fun doLogin() {
        // The agreement check comes first, so an unchecked box blocks login even when both fields
        // are empty.
        if (!agreementItemHelper.isChecked()) {
            LoginToast.showToast(ResourceUtils.getString(ResIds.login_local_mobile_agreement));
            return
        }
        if (!validateInput()) {
            return
        }
        // Reached only after both checks pass, so input that fails validation is never cached.
        accountPwdViewHelper.saveAccountCache()
        loginHost.showProgress()
        // performLoginWithAction drives this listener: onJumpPage closes the whole host, while
        // onJumpFinished submits the credentials.
        val jumpListener = object : JumpListener {
            override fun onJumpPage(loginParams: LoginParams, step: Int) {
                loginHost.finishHost()
            }

            override fun onJumpFinished(loginParams: LoginParams) {
                // Account and password hash are read when the callback fires, not when doLogin
                // started, so they reflect the fields at that moment.
                accountPwdViewHelper.let { accountPwdViewHelper ->
                    viewModel.loginByPassword(accountPwdViewHelper.getAccount(), accountPwdViewHelper.getPasswordMd5(), loginParams.getOtherInfo())
                }

            }
        }
        val loginParams = LoginParams()
        loginParams.setLoginAccount(accountPwdViewHelper.getAccount())
        // Only the account goes into loginParams; the password leaves this page only through
        // loginByPassword.
        LoginApi.performLoginWithAction(jumpListener, getLayoutId(), loginParams)
    }

}
