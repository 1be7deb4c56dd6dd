/*
 * Runs a login form that sends a verification code to either a phone number or an email address,
 * with emailMode choosing which input is shown, validated and cached. Pressing the send button
 * validates the account, checks the network and the agreement, then starts VerifyCodeHelper; the
 * token it returns is posted to the host's emailResult LiveData. Results arriving on smsResult
 * cache the account, store verifyState and start a send-button countdown keyed by countdownId, or
 * toast the failure message. The constructor reads viewLifecycleOwner and casts fragment.view, so
 * it must run after the fragment's view exists. Cached input and the watchers that keep the cache
 * current are attached only through restoreCachedInput or setLayoutType.
 */
package app.login.ui.phone

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callback.ValueCallback2
import app.login.click.LoginToast
import app.login.click.SmsCountdownTimer
import app.login.click.showKeyBoard
import app.login.res.IdRes
import app.login.res.LoginApi
import app.login.res.ResIds
import app.login.state.VerifyState
import login.config.model.SliderOffsetHelper
import app.util.ResourceUtils
import android.text.TextUtils
import com.blankj.utilcode.util.NetworkUtils
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.login.ui.verify.VerifyCodeHelper
import com.selmetix.login.ui.widget.AgreementItemHelper
import com.selmetix.util.LiteCache
import java.util.regex.Pattern
import login.page.LoginHost

/**
 * countdownId keys the SmsCountdownTimer so a running countdown can be resumed by id; a null
 * agreementHelper skips the agreement check before sending.
 */
internal class LoginFormController(
    val host: LoginHost,
    private val countdownId: Int,
    private val fragment: Fragment,
    topView: ViewGroup,
    private var emailMode: Boolean,
    private val agreementHelper: AgreementItemHelper?
) {
    private val phoneEdit = topView.findViewById<EditText>(IdRes.login_phone_account_edit)
    private val emailEdit = topView.findViewById<EditText>(IdRes.login_verify_email)
    private val verifyCodeEdit = topView.findViewById<EditText>(IdRes.login_phone_verifycode)
    private val sendCodeBtn = topView.findViewById<TextView>(IdRes.login_phone_send_verifycode)
    private val deleteBtn = topView.findViewById<View>(IdRes.login_pwd_account_delete)
    /**
     * fillPhone hides this selector, and isPhoneValid enforces the mainland pattern only while it
     * is visible.
     */
    private val countryCodeSelector: CountryCodeSelector = CountryCodeSelector.create(host, fragment, topView)
    private val phoneInputLayout = topView.findViewById<View>(IdRes.login_view_phone_input)
    /**
     * This view is optional, so showOtherVerify does nothing when the layout lacks it.
     */
    private val otherVerifyView: View? = topView.findViewById(IdRes.login_other_verify)
    /**
     * Set only on a successful smsResult and cleared by switchMode; callers can read it but not
     * replace it.
     */
    var verifyState: VerifyState? = null
        private set

    init {
        // Checks run in order (account format, then network, then agreement), and each failure
        // shows its own toast and returns before sendVerifyCode.
        sendCodeBtn.setOnClickListener {
            if (!validateInput(isTriggerSend = true)) return@setOnClickListener

            if (!NetworkUtils.isConnected()) {
                LoginToast.showResIdToast(ResIds.login_no_network)
                return@setOnClickListener
            }

            agreementHelper?.let { helper ->
                if (!helper.isChecked()) {
                    LoginToast.showToast(ResourceUtils.getString(ResIds.login_local_mobile_agreement))
                    return@setOnClickListener
                }
            }

            host.jumpListener.countryCode.value

            sendVerifyCode()
        }

        // Bound to the view lifecycle, so results stop arriving once the fragment's view is
        // destroyed; a success also focuses the code field through startCountdown.
        host.jumpListener.smsResult.observe(fragment.viewLifecycleOwner) { verifyState ->
            host.finishHost()
            if (verifyState.isSuccess) {
                saveAccount(countdownId)

                this.verifyState = verifyState
                startCountdown()
                LoginToast.showResIdToast(ResIds.login_send_verifycode_success)
            } else {
                LoginToast.showToast(verifyState.responseMsg)
            }
        }

        applyTheme()

        // Touching either account field shows the clear button; returning false leaves focus and
        // cursor handling to the EditText.
        phoneEdit.setOnTouchListener { _, _ ->
            deleteBtn.visibility = View.VISIBLE
            false
        }
        emailEdit.setOnTouchListener { _, _ ->
            deleteBtn.visibility = View.VISIBLE
            false
        }
        // Clears all three fields whatever the mode, including a field disabled by fillEmail or
        // fillPhone.
        deleteBtn.setOnClickListener {
            phoneEdit.setText("")
            emailEdit.setText("")
            verifyCodeEdit.setText("")
        }

        // Hides the clear button while the code field is being edited.
        verifyCodeEdit.setOnTouchListener { _, _ ->
            deleteBtn.visibility = View.INVISIBLE
            false
        }

        // Needs fragment.view to be a non-null ViewGroup, or the cast throws.
        VerifyCodeHelper.bindLifecycle(fragment.lifecycle, fragment.view as ViewGroup)

        // 恢复倒计时
        setupCountdown()
    }

    private fun saveAccount(countdownId: Int) {
        // Remember the account only while its input is still editable
        if (!emailMode && phoneEdit.isEnabled) {
            LiteCache.saveCache("login_account", phoneEdit.text.toString())
        }
        if (emailMode && emailEdit.isEnabled) {
            LiteCache.saveCache("login_account", emailEdit.text.toString())
        }
    }

    /**
     * The callback wraps the token in a successful VerifyState as deviceId; postValue lets it be
     * called off the main thread while observers still receive it on the main thread.
     */
    fun sendVerifyCode() {
        VerifyCodeHelper.startVerify(host.activity, object : ValueCallback2<String> {
            override fun call(token: String) {
                val vs = VerifyState()
                vs.isSuccess = true
                vs.deviceId = token
                host.jumpListener.emailResult.postValue(vs)
            }
        })
    }

    fun isVerifyCodeValid(verifyCode: String): Boolean {
        return true
    }

    /**
     * Phone numbers are always accepted here; email addresses need an at sign.
     */
    fun checkSendTo(sendTo: String): Boolean {
        return if (emailMode) {
            isEmailAddress(sendTo)
        } else {
            true
        }
    }

    fun stopCountdown() {
        SmsCountdownTimer.clearCountdown(countdownId)
    }

    /**
     * Accepts the ASCII or the fullwidth at sign and checks nothing else, so "a@" passes.
     */
    private fun isEmailAddress(text: String): Boolean {
        return text.contains("@") || text.contains("＠")
    }

    /**
     * Only non-empty cached text is restored, and the watcher is added after setText so the
     * restore itself is not written back. The keyboard opens only on an empty field; a cached
     * phone longer than 10 characters, such as an 11-digit number, moves focus to the code field
     * instead.
     */
    fun restoreCachedInput(countdownId: Int) {
        if (emailMode) {
            LiteCache.getCache("email_number")?.takeIf { it.isNotEmpty() }?.let {
                emailEdit.setText(it)
            }

            emailEdit.addTextChangedListener(EmailTextWatcher(phoneEdit))
            if (TextUtils.isEmpty(emailEdit.text)) {
                emailEdit.showKeyBoard()
            }
        } else {
            LiteCache.getCache("phone_number")?.takeIf { it.isNotEmpty() }?.let {
                phoneEdit.setText(it)
            }

            phoneEdit.addTextChangedListener(PhoneTextWatcher(phoneEdit))
            if (TextUtils.isEmpty(phoneEdit.text)) {
                phoneEdit.showKeyBoard()
            } else {
                if (phoneEdit.text.length > 10) {
                    verifyCodeEdit.requestFocus()
                }
            }
        }
    }

    private fun applyTheme() {
        emailEdit.setTextColor(ThemeConfig.getNormalTxtColor())
        emailEdit.setHintTextColor(ThemeConfig.getHintTxtColor())

        verifyCodeEdit.setTextColor(ThemeConfig.getNormalTxtColor())
        verifyCodeEdit.setHintTextColor(ThemeConfig.getHintTxtColor())

        phoneEdit.setTextColor(ThemeConfig.getNormalTxtColor())
        phoneEdit.setHintTextColor(ThemeConfig.getHintTxtColor())

        sendCodeBtn.setTextColor(ThemeConfig.getHighLightTxtColor())

        // Sizes pass through SliderOffsetHelper.adjust; the email field starts from 15 and the
        // other views from 16.
        emailEdit.textSize = SliderOffsetHelper.adjust(15).toFloat()
        verifyCodeEdit.textSize = SliderOffsetHelper.adjust(16).toFloat()
        phoneEdit.textSize = SliderOffsetHelper.adjust(16).toFloat()
        sendCodeBtn.textSize = SliderOffsetHelper.adjust(16).toFloat()
    }

    fun fillEmail(email: String) {
        // 如果用户获取到了邮箱，邮箱就不能被修改
        if (!email.contains("--@") && !email.contains("--＠")) {
            emailEdit.setText(email)
            emailEdit.isEnabled = false
            emailEdit.setTextColor(ThemeConfig.getHintTxtColor())
        }
    }

    fun fillPhone(phoneNumber: String) {
        // 如果用户获取到了手机号，就使用该手机号，并且不能被修改
        if (!phoneNumber.contains("--")) {
            countryCodeSelector.hide()
            phoneEdit.setText(phoneNumber)
            phoneEdit.isEnabled = false
            phoneEdit.setTextColor(ThemeConfig.getHintTxtColor())
        }
    }

    /**
     * INVISIBLE keeps the hidden input's layout space; the code is cleared because it belonged to
     * the previous account type.
     */
    private fun updateInputVisibility() {
        if (emailMode) {
            phoneInputLayout.visibility = View.INVISIBLE
            emailEdit.visibility = View.VISIBLE
        } else {
            phoneInputLayout.visibility = View.VISIBLE
            emailEdit.visibility = View.INVISIBLE
        }
        verifyCodeEdit.setText("")
    }

    /**
     * With a mainland code and a visible selector, the account must be 1 followed by 10 digits, so
     * "13800000000" passes and "+8613800000000" fails; any other case, even an empty account,
     * passes.
     */
    private fun isPhoneValid() = if (isChinaCountryCode() && !countryCodeSelector.isHidden()) {
        Pattern.compile("^1\\d{10}$").matcher(currentAccount()).matches()
    } else {
        true
    }


    /**
     * A null country code matches none of the strings and counts as not mainland.
     */
    private fun isChinaCountryCode(): Boolean =
        host.jumpListener.countryCode.value == "0086" ||
                host.jumpListener.countryCode.value == "0086" ||
                host.jumpListener.countryCode.value == "086" ||
                host.jumpListener.countryCode.value == "86"

    fun currentVerifyCode() = verifyCodeEdit.text.toString().trim()

    /**
     * Both branches trim, so surrounding spaces never reach validation or caching.
     */
    fun currentAccount() = if (emailMode) {
        emailEdit.text.toString().trim()
    } else {
        phoneEdit.text.toString().trim()
    }

    fun setLayoutType(layoutType: Int) {
        restoreCachedInput(layoutType)
    }

    fun showOtherVerify(show: Boolean) {
        otherVerifyView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun clearVerifyCode() {
        verifyCodeEdit.setText("")
    }

    fun setPhoneEditable(editable: Boolean) {
        phoneEdit.isEnabled = editable
    }

    /**
     * Dropping verifyState keeps a success from the old mode from carrying over; cached input is
     * not reloaded here.
     */
    fun switchMode(emailMode: Boolean) {
        this.emailMode = emailMode
        this.verifyState = null

        updateInputVisibility()
    }

    /**
     * isTriggerSend only controls whether a toast explains the failure; the result is the same
     * either way.
     */
    private fun validateInput(isTriggerSend: Boolean): Boolean {
        return if (emailMode) {
            val ok = isEmailAddress(currentAccount())
            if (!ok && isTriggerSend) {
                LoginToast.showResIdToast(ResIds.login_ps_input_email)
            }
            ok
        } else {
            val ok = isPhoneValid()
            if (!ok && isTriggerSend) {
                LoginToast.showResIdToast(ResIds.login_ps_input_phone_number)
            }
            ok
        }
    }

    /**
     * Resumes any countdown already stored under countdownId, so a rebuilt page keeps the
     * remaining time on the send button.
     */
    private fun setupCountdown() {
        val builder = SmsCountdownTimer.Builder(sendCodeBtn).apply {
            finishTextColor = LoginApi.verifyConfig.countdownFinishColor()
            tickTextColor = LoginApi.verifyConfig.countdownTickColor()
        }

        SmsCountdownTimer.resumeCountdown(
            countdownId,
            fragment.lifecycle,
            builder
        )
    }

    /**
     * Starts a fresh countdown under the same id, using the same colors as setupCountdown, then
     * moves focus to the code field for entry.
     */
    private fun startCountdown() {
        val builder = SmsCountdownTimer.Builder(sendCodeBtn).apply {
            finishTextColor = LoginApi.verifyConfig.countdownFinishColor()
            tickTextColor = LoginApi.verifyConfig.countdownTickColor()
        }

        SmsCountdownTimer.startCountdown(
            countdownId,
            fragment.lifecycle,
            builder
        )

        verifyCodeEdit.requestFocus()
    }

    companion object {
        /**
         * Forwards every argument unchanged to the constructor.
         */
        fun create(
            host: LoginHost,
            countdownId: Int,
            fragment: Fragment,
            topView: ViewGroup,
            emailMode: Boolean,
            agreementHelper: AgreementItemHelper?
        ): LoginFormController {
            return LoginFormController(
                host, countdownId, fragment, topView, emailMode, agreementHelper
            )
        }
    }
}
