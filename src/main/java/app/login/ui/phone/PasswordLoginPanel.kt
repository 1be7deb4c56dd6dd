/*
 * Drives the account-and-password login form inside rootView. The account config picks the account
 * field: either a plain account input or a phone input with a CountryCodeSelector. That choice
 * also decides which LiteCache key every edit is stored under and which key restoreAccount reads
 * back. The password field is masked, blocks copy menus and long press, and toggles visibility
 * through the eye icon, whose tag holds the current state. Callers read the entered data through
 * getAccount, getAccountKey and the password getters.
 */
package app.login.ui.phone

import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.login.click.showKeyBoard
import app.login.res.IdRes
import app.login.res.LoginApi
import app.util.MaskTransformation
import app.util.StringUtils
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.login.function.LoginUserAction
import com.selmetix.sky.utils.Base64
import com.selmetix.sky.utils.MD5
import com.selmetix.util.LiteCache
import login.config.model.SliderOffsetHelper
import login.page.LoginHost
import login.page.LoginParams
import java.util.regex.Pattern

class PasswordLoginPanel(
    private val host: LoginHost,
    private val fragment: Fragment,
    private val rootView: ViewGroup
) {

    private val forgetPwdView: TextView
    /**
     * Late-initialised because the branch below assigns it from one of two layouts; every later
     * use depends on that assignment.
     */
    private lateinit var accountEdit: EditText
    private val accountDeleteView: View
    private val pwdEdit: EditText
    private val pwdDeleteView: View
    private val showPwdIcon: ImageView

    init {
        forgetPwdView = rootView.findViewById(IdRes.login_pwd_forget)
        accountDeleteView = rootView.findViewById(IdRes.login_pwd_account_delete)
        pwdEdit = rootView.findViewById(IdRes.login_pwd_pwd)
        pwdDeleteView = rootView.findViewById(IdRes.login_pwd_pwd_delete)
        showPwdIcon = rootView.findViewById(IdRes.login_pwd_show_icon)

        val api = LoginApi
        if (api.loginSupportConfig.getAccountConfig().isForgetPwdVisible) {
            forgetPwdView.setOnClickListener { onForgetClick(it) }
        } else {
            forgetPwdView.visibility = View.GONE
        }

        if (!api.loginSupportConfig.getAccountConfig().isPhoneLogin) {
            val accountInput = rootView.findViewById<EditText>(IdRes.login_pwd_account)
            accountEdit = accountInput
            accountInput.visibility = View.VISIBLE
            accountInput.hint = api.loginSupportConfig.getAccountConfig().accountHint
        } else {
            val phoneAccountView = rootView.findViewById<View>(IdRes.login_phone_account)
            phoneAccountView.visibility = View.VISIBLE
            accountEdit = phoneAccountView.findViewById(IdRes.login_phone_account_edit)
            CountryCodeSelector.create(host, fragment, phoneAccountView)
        }

        // Constructed with 50 and the field itself; the watcher's own handling runs through
        // super.onTextChanged before the caching below.
        accountEdit.addTextChangedListener(object : ByteLimitTextWatcher(50, accountEdit) {
            override fun afterTextChanged(s: Editable) {
                val pwdText = pwdEdit.text
                if (!pwdText.isNullOrEmpty()) {
                    return
                }
                val accountText = accountEdit.text
                if (accountText.isNullOrEmpty()) {
                    pwdEdit.setText("")
                }
            }

            // Every keystroke is cached: phone mode uses "phone_number" and other modes use
            // "login_account", the keys restoreAccount later reads.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                val isPhone = LoginApi.loginSupportConfig.getAccountConfig().isPhoneLogin
                if (isPhone) {
                    LiteCache.saveCache("phone_number", s.toString())
                } else {
                    LiteCache.saveCache("login_account", s.toString())
                }
            }
        })
        accountEdit.setOnTouchListener { v, event -> onAccountTouch(v, event) }
        accountDeleteView.setOnClickListener { onAccountDeleteClick(it) }

        // On API 23 and later the callback refuses to create the selection action mode, so no copy
        // or cut menu appears for the password.
        if (Build.VERSION.SDK_INT >= 23) {
            pwdEdit.customSelectionActionModeCallback = BlockingActionModeCallback()
        }
        pwdEdit.setOnTouchListener { v, event -> onPwdTouch(v, event) }
        pwdDeleteView.setOnClickListener { onPwdDeleteClick(it) }
        pwdEdit.transformationMethod = MaskTransformation()
        pwdEdit.isLongClickable = false
        // The tag starts false, meaning hidden; onShowPwdClick flips it.
        showPwdIcon.tag = false
        showPwdIcon.setOnClickListener { onShowPwdClick(it) }
        applyTheme()
    }

    private fun onForgetClick(view: View) {
        val extras = LoginParams().apply {
            setLoginAccount(getAccount())
            setCountryCode(getAccountKey())
        }
        // When LoginApi.interceptLogin returns false, this panel switches the host to page 103
        // itself; the "gotoRestPwd" action is logged either way.
        val intercepted = LoginApi.interceptLogin(extras)
        if (!intercepted) {
            host.switchPage(103, false, extras)
        }
        LoginUserAction.openFunction("gotoRestPwd")
    }

    /**
     * Returning false lets the field still receive the touch for focus and cursor. Showing this
     * delete button hides the other one as INVISIBLE, so it keeps its space.
     */
    private fun onAccountTouch(view: View, event: MotionEvent): Boolean {
        accountDeleteView.visibility = View.VISIBLE
        pwdDeleteView.visibility = View.INVISIBLE
        return false
    }

    /**
     * Clearing the account also clears the password, while the password delete button clears only
     * the password.
     */
    private fun onAccountDeleteClick(view: View) {
        accountEdit.setText("")
        pwdEdit.setText("")
    }

    private fun onPwdTouch(view: View, event: MotionEvent): Boolean {
        pwdDeleteView.visibility = View.VISIBLE
        accountDeleteView.visibility = View.INVISIBLE
        return false
    }

    private fun onPwdDeleteClick(view: View) {
        pwdEdit.setText("")
    }

    private fun onShowPwdClick(view: View) {
        // A null tag is treated like false, so the first click shows the plain text.
        val isShowing = view.tag as Boolean?
        if (isShowing == true) {
            view.tag = false
            showPwdIcon.isActivated = false
            try {
                pwdEdit.transformationMethod = MaskTransformation()
                // Moves the cursor to the end after the transformation swap.
                pwdEdit.setSelection(pwdEdit.text.length)
            } catch (ignored: Throwable) {
            }
        } else {
            view.tag = true
            showPwdIcon.isActivated = true
            try {
                pwdEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
                pwdEdit.setSelection(pwdEdit.text.length)
            } catch (ignored: Throwable) {
            }
        }
    }

    fun getAccount(): String {
        return accountEdit.text?.toString() ?: ""
    }

    /**
     * Returns the shared live country code, or "0086" when it is unset, whatever the login mode.
     */
    fun getAccountKey(): String {
        return host.jumpListener.countryCode.value ?: "0086"
    }

    /**
     * Hashes the plain password with MD5().getDigest, Base64-encodes the digest bytes and reads
     * them as a UTF-8 string.
     */
    fun getPasswordMd5(): String {
        val digest = MD5().getDigest(getPasswordTxt())
        return String(Base64.encode(digest), Charsets.UTF_8)
    }

    fun getPasswordTxt(): String {
        return pwdEdit.text?.toString() ?: ""
    }

    fun isPhoneNumber(string: String): Boolean {
        // Matches the whole string against 1 followed by exactly ten digits: "10000000000" passes,
        // while "1000000000" (ten digits) and "20000000000" fail.
        return Pattern.compile("^1\\d{10}$").matcher(string).matches()
    }

    /**
     * Empty input is always rejected. An empty configured pattern accepts any non-empty password;
     * otherwise the whole password must match the pattern.
     */
    fun isPasswordValid(password: String): Boolean {
        if (TextUtils.isEmpty(password)) {
            return false
        }
        val api = LoginApi
        if (api.loginSupportConfig.getAccountConfig().passwordRegex.isEmpty()) {
            return true
        }
        return Pattern.matches(api.loginSupportConfig.getAccountConfig().passwordRegex, password)
    }

    /**
     * Applies only in non-phone mode: an account containing "@" goes to "email_number", one
     * passing isPhoneNumber goes to "phone_number", and anything else is not stored.
     */
    fun saveAccountCache() {
        if (!LoginApi.loginSupportConfig.getAccountConfig().isPhoneLogin) {
            val account = accountEdit.text.toString()
            if (account.contains("@")) {
                LiteCache.saveCache("email_number", account)
            } else if (this.isPhoneNumber(account)) {
                LiteCache.saveCache("phone_number", account)
            }
        }
    }

    /**
     * Fills the account from the mode's cache key; setText fires the watcher, which writes the
     * same value back.
     */
    fun restoreAccount() {
        val isPhone = LoginApi.loginSupportConfig.getAccountConfig().isPhoneLogin
        if (isPhone) {
            val phoneNumber = LiteCache.getCache("phone_number")
            if (!phoneNumber.isNullOrEmpty()) {
                accountEdit.setText(phoneNumber)
            }
        } else {
            val loginAccount = LiteCache.getCache("login_account")
            if (!loginAccount.isNullOrEmpty()) {
                accountEdit.setText(loginAccount)
            }
        }

        // Focus rule: an empty account focuses the account field, 8 or more characters moves focus
        // to the password, and 1 to 7 characters, such as "abc", leave focus unchanged.
        if (StringUtils.isEmpty(accountEdit.text)) {
            accountEdit.requestFocus()
            accountEdit.showKeyBoard()
        } else if (accountEdit.text.length >= 8) {
            pwdEdit.requestFocus()
            pwdEdit.showKeyBoard()
        }
    }

    /**
     * Re-applies theme colors and the adjusted text sizes (16 for both fields, 11 for the forget
     * link); init calls it last.
     */
    fun applyTheme() {
        pwdEdit.setTextColor(ThemeConfig.getNormalTxtColor())
        pwdEdit.setHintTextColor(ThemeConfig.getHintTxtColor())
        accountEdit.setTextColor(ThemeConfig.getNormalTxtColor())
        accountEdit.setHintTextColor(ThemeConfig.getHintTxtColor())
        pwdEdit.textSize = SliderOffsetHelper.adjust(16).toFloat()
        accountEdit.textSize = SliderOffsetHelper.adjust(16).toFloat()
        forgetPwdView.textSize = SliderOffsetHelper.adjust(11).toFloat()
    }

    companion object Factory {
        fun create(host: LoginHost, fragment: Fragment, topView: ViewGroup): PasswordLoginPanel {
            return PasswordLoginPanel(host, fragment, topView)
        }
    }

    /**
     * Every method returns false or does nothing, so the action mode is never started.
     */
    class BlockingActionModeCallback : ActionMode.Callback {
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = false
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = false
        override fun onDestroyActionMode(mode: ActionMode) {}
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false
    }
}
