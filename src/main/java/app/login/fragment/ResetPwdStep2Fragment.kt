/*
 * Runs the second step of a password reset: two masked password fields and one action button, with
 * the password sent to the view model after hashing. On a click, account config picks one of two
 * paths. The rule-checked path validates and calls resetPassword directly. The direct path calls
 * changePassword, and a success from that result then triggers resetPassword with the ticket and
 * hash carried in the state. Both paths end in onResetPwdFinished, which finishes the host and
 * either notifies SkyProcessor or opens page 5 prefilled with the account. initViews must run
 * first, because it sets jumpParam and the view fields that every handler reads.
 */
package app.login.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import login.page.LoginHost
import login.page.LoginParams
import app.login.click.LoginToast
import app.login.res.IdRes
import app.login.res.LayoutRes
import app.login.res.LoginApi
import app.login.res.ResIds
import app.login.state.VerifyState
import app.login.status.LoginLanguage
import app.login.ui.phone.CountdownButton
import app.util.MaskTransformation
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.login.function.LoginUserAction
import com.selmetix.login.ui.widget.TitleBar
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.utils.Base64
import com.selmetix.sky.utils.MD5
import login.config.model.LoginSupportConfig
import login.config.model.SliderOffsetHelper
import java.util.regex.Pattern

class ResetPwdStep2Fragment : BaseLoginFragment() {
    lateinit var passwordTxt1: EditText
    lateinit var jumpParam: LoginParams
    lateinit var loginActionBtn: TextView
    lateinit var passwordTxt2: EditText
    lateinit var titleBar: TitleBar

    /**
     * Click listener handed to CountdownButton in initViews; both branches read jumpParam and the
     * password fields, so initViews must have run.
     */
    public fun onActionClick(view: View) {
        // The account config decides between the rule-checked reset and the direct change
        if (LoginApi.loginSupportConfig.accountLoginConfig.needPwdRuleCheck) {
            submitResetPwd()
        } else {
            submitResetPwdDirect()
        }
    }

    /**
     * Only hides the progress indicator; no page change happens in this method.
     */
    public fun onTitleBackClick(view: View) {
        loginHost.hideProgress()
    }

    /**
     * Observer of changePwdResult on the direct path; error code 0 chains a second request whose
     * result arrives at onResetPwdFinished, while any other code shows the server message and
     * finishes the host.
     */
    private fun onResetPwdResult(verifyState: VerifyState) {
        if (verifyState.errorCode == 0) {
            LoginUserAction.openFunction("restPwdAction")
            viewModel.resetPassword(jumpParam.getAccountId(), verifyState.ticket, verifyState.passwordMd5)
            return
        }
        LoginToast.showToast(verifyState.responseMsg)
        loginHost.finishHost()
    }

    /**
     * Observer of resetPwdResult, reached from both submit paths; the host is finished before
     * either outcome is handled.
     */
    private fun onResetPwdFinished(verifyState: VerifyState) {
        loginHost.finishHost()
        if (verifyState.isSuccess) {
            LoginToast.showResIdToast(ResIds.login_reset_pwd_success)
            if (LoginApi.isSkyLoggedIn) {
                SkyProcessor.getInstance().onRange(2, -1)
            }
            else {
                val hostParent: LoginHost = loginHost
                val newParams = LoginParams()
                val accountLogin: String? = jumpParam.getLoginAccount()
                // With no login account, page 5 still opens but with empty params.
                if (accountLogin != null) {
                    newParams.setFragmentType(getLayoutId())
                    newParams.setPassword(verifyState.passwordMd5)
                    newParams.setLoginAccount(accountLogin)
                }
                hostParent.switchPage(5, true, newParams)
            }
        } else {
            // The error code is appended to the localized failure text, e.g. code 3 gives "…(3)".
            LoginToast.showToast(LoginLanguage.getResString(ResIds.login_reset_pwd_fail) + "(" + verifyState.errorCode + ")")
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own toast; e.g.
     * "abc" with an empty second field reports the missing repeat, not the rule failure.
     */
    private fun validateInputs(): Boolean {
        val pwd1: String = passwordTxt1.getText().toString()
        val pwd2: String = passwordTxt2.getText().toString()
        if (pwd1.isEmpty()) {
            LoginToast.showResIdToast(ResIds.login_ps_input_new_pwd)
            return false;
        }
        if (pwd2.isEmpty()) {
            LoginToast.showResIdToast(ResIds.login_ps_input_new_pwd_again)
            return false;
        }
        if (!pwd1.equals(pwd2)) {
            LoginToast.showResIdToast(ResIds.login_pwd_not_same_tips)
            return false;
        }
        if (!checkPasswordRule(pwd1)) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the direct path, a missing ticket key returns silently: the action is already opened,
     * but no toast or progress is shown.
     */
    private fun submitResetPwd() {
        if (!validateInputs()) {
            return
        }
        LoginUserAction.openFunction("restPwdAction")
        val ticketKey: String? = jumpParam.getTicketKey()
        if (ticketKey == null) {
            return
        }
        // The first field is hashed; validation has already made it equal to the second.
        val md5Password: String = md5Base64(passwordTxt1.getText().toString())
        loginHost.showProgress()
        viewModel.resetPassword(jumpParam.getAccountId(), ticketKey, md5Password)
    }

    /**
     * Empty input returns false without a toast; validateInputs rules this out before calling
     * here.
     */
    private fun checkPasswordRule(pwd1: String): Boolean {
        if (TextUtils.isEmpty(pwd1)) {
            return false;
        }
        // Accepted lengths are 8 to 20 inclusive: 7 characters fail here, and 20 pass on to the
        // next check.
        if (pwd1.length < 8) {
            LoginToast.showResIdToast(ResIds.login_pwd_be_less_than_six)
            return false;
        }
        if (pwd1.length > 20) {
            LoginToast.showResIdToast(ResIds.login_pwd_be_more_than_20)
            return false;
        }
        // Rejects passwords made of digits only
        if (Pattern.matches("\\d{" + pwd1.length + ",}", pwd1)) {
            LoginToast.showResIdToast(ResIds.login_pwd_be_only_number)
            return false;
        }
        val loginConfig: LoginApi = LoginApi
        val pwdRegex: String = loginConfig.loginSupportConfig.accountLoginConfig.pwdRegex
        // A non-empty configured regex alone decides the result and skips the complexity check;
        // Pattern.matches needs the whole password to match.
        if (pwdRegex.length > 0) {
            if (Pattern.matches(pwdRegex, pwd1)) {
                return true;
            }
            LoginToast.showToast(loginConfig.loginSupportConfig.accountLoginConfig.pwdRegexTips)
            return false;
        }
        // Used only when no regex is configured and complexity is above zero; otherwise any
        // password that passed the checks above is accepted.
        if (LoginApi.loginSupportConfig.accountLoginConfig.pwdComplexity > 0) {
            if (Pattern.matches(LoginApi.loginSupportConfig.accountLoginConfig.pwdComplexityRegex, pwd1)) {
                return true;
            }
            LoginToast.showResIdToast(ResIds.login_pwd_be_contain_s)
            return false;
        }
        return true;
    }

    /**
     * Only checks that the fields are filled and match, not the password rules; a missing ticket
     * key shows the failure toast. onActionClick ignores the return value.
     */
    private fun submitResetPwdDirect(): Boolean {
        val ticketKey: String = jumpParam.getTicketKey() ?: run {
            LoginToast.showResIdToast(ResIds.login_reset_pwd_fail)
            return false
        }

        val pwd1: String = passwordTxt1.getText().toString()
        val pwd2: String = passwordTxt2.getText().toString()
        if (pwd1.isEmpty()) {
            LoginToast.showResIdToast(ResIds.login_ps_input_new_pwd)
            return false;
        }
        if (pwd2.isEmpty()) {
            LoginToast.showResIdToast(ResIds.login_ps_input_new_pwd_again)
            return false;
        }
        if (pwd1 != pwd2) {
            LoginToast.showResIdToast(ResIds.login_pwd_not_same_tips)
            return false;
        }
        loginHost.showProgress()
        val md5Password: String = md5Base64(pwd1)
        // Sends the plain password as well as its hash, unlike submitResetPwd, which sends only
        // the hash.
        viewModel.changePassword(pwd1, md5Password, ticketKey)
        return true;
    }

    /**
     * Takes the MD5 digest of the string, Base64-encodes the digest bytes and decodes them as
     * UTF-8; both submit paths send a password in this form.
     */
    fun md5Base64(str: String): String {
        return String(Base64.encode(MD5().getDigest(str)), Charsets.UTF_8)
    }

    /**
     * Also used as the fragment type in the params passed to page 5.
     */
    override fun getLayoutId(): Int {
        return 104
    }

    override fun initViews(rootView: View) {
        applyThemeBackground()
        // Must come first: every click and result handler reads jumpParam.
        jumpParam = LoginParams.fromBundle(getArguments())
        loginActionBtn = rootView.findViewById<TextView>(IdRes.login_action)
        val clickListener: View.OnClickListener = View.OnClickListener { view: View -> onActionClick(view) }
        // The instance is not kept; the button's clicks reach onActionClick through the listener
        // passed here.
        CountdownButton(loginActionBtn, null, "", clickListener)
        passwordTxt1 = rootView.findViewById<EditText>(IdRes.login_reset_pwd_new1)
        passwordTxt2 = rootView.findViewById<EditText>(IdRes.login_reset_pwd_new2)
        passwordTxt1.setTransformationMethod(MaskTransformation())
        // Long-click is turned off on both masked fields, so no long-press actions are offered on
        // them.
        passwordTxt1.setLongClickable(false)
        passwordTxt2.setTransformationMethod(MaskTransformation())
        passwordTxt2.setLongClickable(false)
        titleBar = rootView.findViewById<TitleBar>(IdRes.titleBar)
        titleBar.setIconBackOnclickListener({ view: View -> onTitleBackClick(view) })
        // Both observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // registered again if initViews runs again.
        viewModel.changePwdResult.observe(viewLifecycleOwner) { verifyState: VerifyState -> onResetPwdResult(verifyState) }
        viewModel.resetPwdResult.observe(viewLifecycleOwner) { verifyState: VerifyState -> onResetPwdFinished(verifyState) }
        applyTextStyles()
    }

    /**
     * Called last in initViews, after the fields and button are assigned; sizes are the base
     * values 15 and 18 passed through SliderOffsetHelper.adjust.
     */
    private fun applyTextStyles() {
        passwordTxt1.setTextColor(ThemeConfig.getNormalTxtColor())
        passwordTxt1.setHintTextColor(ThemeConfig.getHintTxtColor())
        passwordTxt2.setTextColor(ThemeConfig.getNormalTxtColor())
        passwordTxt2.setHintTextColor(ThemeConfig.getHintTxtColor())
        val fontScale: SliderOffsetHelper = SliderOffsetHelper
        passwordTxt1.setTextSize(fontScale.adjust(15).toFloat())
        passwordTxt2.setTextSize(fontScale.adjust(15).toFloat())
        loginActionBtn.setTextSize(fontScale.adjust(18).toFloat())
        val mRootView: View? = this.view
        // The tips label is resized only when this.view and the label are both found; otherwise it
        // is skipped.
        if (mRootView != null) {
            val tipsPwsReset: TextView? = mRootView.findViewById<TextView>(IdRes.login_rest_pwd_tips)
            if (tipsPwsReset != null) {
                tipsPwsReset.setTextSize(fontScale.adjust(15).toFloat())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.login_fragment_reset_pwd_step2, container, false)
    }

    companion object {
        /**
         * Sets no arguments; initViews builds jumpParam from whatever arguments the caller
         * attaches.
         */
        fun createInstance(): ResetPwdStep2Fragment {
            return ResetPwdStep2Fragment()
        }
    }
}
