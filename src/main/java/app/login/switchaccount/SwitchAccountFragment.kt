/*
 * Shows a login form where the phone number is prefilled from SkyProcessor and cannot be edited,
 * so the user only enters a verification code to log in with the user type passed to newInstance.
 * initViews reads that user type and the phone number, wires the LoginButton to submitLogin, and
 * sends an SMS code once viewModel.emailResult reports success. submitLogin validates the form,
 * saves the user type for the phone when loginResult succeeds, then calls loginByPhone. initViews
 * must run before validateInput or submitLogin, because both read the lateinit
 * phoneVerifyViewHelper.
 */
package app.login.switchaccount

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.login.click.LoginToast
import app.login.fragment.BaseLoginFragment
import app.login.res.LoginApi
import app.login.ui.phone.LoginButton
import app.login.ui.phone.LoginFormController
import app.login2.LoginEntry
import com.selmetix.enterprise.R
import com.selmetix.sky.SkyProcessor

class SwitchAccountFragment : BaseLoginFragment() {

    /**
     * Set from the arguments in initViews, with an empty string when the argument is absent; sent
     * as "specificusertype" and saved after a successful login.
     */
    private var userType = ""

    private lateinit var phoneVerifyViewHelper: LoginFormController
    /**
     * The SMS request and saveUserType use this field, while loginByPhone reads currentAccount()
     * from the form.
     */
    private var phone = ""

    companion object Factory {
        /**
         * A null userType is stored as-is in the Bundle and turned into an empty string in
         * initViews.
         */
        fun newInstance(userType:String?): SwitchAccountFragment {
            return SwitchAccountFragment().apply {
                arguments = Bundle().apply { putString("userType", userType) }
            }
        }
    }

    override fun getLayoutId(): Int {
        // onCreateView inflates its own layout instead of this id; the value is still passed to
        // LoginFormController.create.
        return -2
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.login_fragment_switch_account, container, false)
    }

    override fun initViews(rootView: View) {
        applyThemeBackground()

        userType = arguments?.getString("userType")?:""
        // Falls back to initPhone only when mobile2 is null, so an empty mobile2 is kept and the
        // phone field stays blank.
        phone = SkyProcessor.getInstance().mobile2?:SkyProcessor.getInstance().initPhone

        val button: LoginButton = LoginButton(loginHost,
            viewLifecycleOwner,
            rootView.findViewById<TextView>(R.id.login_action),
            rootView.findViewById<TextView>(R.id.login_phone_send_verifycode),
            LoginApi.loginSupportConfig.getActionText()) {
            submitLogin()
        }

        //手机号
        phoneVerifyViewHelper = LoginFormController.create(loginHost, getLayoutId(),this, rootView.findViewById(R.id.login_view_phone_verify),false,null)
        phoneVerifyViewHelper.setPhoneEditable(false)

        // An empty phone leaves the locked field unfilled, so validateInput then rejects the
        // account.
        if(!TextUtils.isEmpty(phone))phoneVerifyViewHelper.fillPhone(phone)
        // Only a successful result triggers the SMS request, using the deviceId it carries.
        viewModel.emailResult.observe(viewLifecycleOwner, Observer {
            if(it.isSuccess) {
                viewModel.sendLoginSmsCode(phone, it.deviceId, null)
            }
        })

        rootView.findViewById<ImageView>(R.id.login_top_close).setOnClickListener { activity?.finish() }
    }

    /**
     * The checks run in order and stop at the first failure, so an empty account and an empty code
     * show only the wrong-phone toast.
     */
    fun validateInput(): Boolean {
        val editPhone = phoneVerifyViewHelper.currentAccount()
        val editCode = phoneVerifyViewHelper.currentVerifyCode()

        if (editPhone.length == 0) {
            LoginToast.showResIdToast(R.string.login_tip_wrong_phone)
            return false
        }

        if (editCode.length == 0) {
            LoginToast.showResIdToast(R.string.login_ps_input_verify_code)
            return false
        }

        if (!phoneVerifyViewHelper.isVerifyCodeValid(editCode)) {
            LoginToast.showResIdToast(R.string.login_ps_input_verify_code)
            return false
        }

        return true
    }

    fun submitLogin() {

        if(!validateInput())return

        // The observer is tied to viewLifecycleOwner and saves the user type only when the login
        // result succeeds.
        loginHost.jumpListener.loginResult.observe(viewLifecycleOwner, Observer {
            if(it.isSuccess) {
                LoginEntry.saveUserType(phone,userType)
            }
        })
        loginHost.showProgress()
        viewModel.loginByPhone(phoneVerifyViewHelper.currentAccount(),phoneVerifyViewHelper.currentVerifyCode(),mutableMapOf("specificusertype" to userType))
    }

    override fun onKeyboardShown(keyboardHeight: Int) {

    }

    override fun onKeyboardHidden() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
