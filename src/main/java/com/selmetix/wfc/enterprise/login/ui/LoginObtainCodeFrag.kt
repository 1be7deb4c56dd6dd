/*
 * Drives the phone-number step of login: the user types a number, agrees to the protocol checkbox
 * and requests a verification code. User actions go to a fragment-scoped LoginViewModel, whose
 * LiveData drives loading, button enabling, toasts and moving to the next screen. That next
 * screen, and going back, are requested through the activity-scoped LoginCommViewModel, which is
 * shared with the other login fragments. The view is inflated first, then observers and click
 * listeners are wired in onActivityCreated, where requireView() is already valid. The custom
 * keyboard and field focus are set up on each start and the keyboard is dismissed on stop.
 */
package com.selmetix.wfc.enterprise.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.core.kit.common.ResIds
import app.login.switchaccount.ViewModelFactory
import app.pinyin.NetworkUtil
import app.pinyin.TextWatcherHelper
import app.pinyin.ToastUtil
import app.web.WebFragment
import app.login.res.LoginApi
import com.selmetix.enterprise.R
import com.selmetix.wfc.enterprise.view.UIAppCompatEditText
import com.selmetix.wfc.enterprise.view.UILoginKeyBoard

class LoginObtainCodeFrag  : WebFragment() {
    private lateinit var loginCommViewModel: LoginCommViewModel
    private lateinit var loginViewModel: LoginViewModel

    /**
     * Null messages are dropped so no empty toast appears.
     */
    private fun showToast(message: String?): Unit {
        if (message == null) {
            return
        }

        ToastUtil.showWithDuration(message, 3000)
    }

    private fun onBackClick(view: View): Unit {
        loginCommViewModel.setFragType(LoginCommViewModel.LoginFragType.ACCOUNT_LOGIN_FRAG)
    }

    private fun onClearPhoneClick(view: View): Unit {
        requireView().findViewById<UIAppCompatEditText>(ResIds.phone_number).setText("")
    }

    private fun onObtainCodeClick(view: View): Unit {
        // The network check runs before the checkbox check, so with no network and the box
        // unchecked only the network error is shown; the phone format is checked later inside
        // obtainCode.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getString(R.string.network_error))
            return
        } else if (!requireView().findViewById<CheckBox>(ResIds.user_protocol_hint).isChecked) {
            ToastUtil.show(getString(R.string.pls_read_and_agree))
            return
        }
        // An invalid number still reaches obtainCode, which posts LOGIN_ERROR and a toast;
        // onLoginStateChanged has no LOGIN_ERROR branch, so only the toast is seen.
        val phone = requireView().findViewById<UIAppCompatEditText>(ResIds.phone_number).getText().toString()
        loginViewModel.obtainCode(phone)
    }

    private fun onUserAgreementClick(view: View): Unit {
       val api = LoginApi.instance
        api.startAgreementWebView(view.context, api.agreementConfig.getUserAgreementMata(), null)
    }

    private fun onPrivacyClick(view: View): Unit {
        val api = LoginApi.instance
        api.startAgreementWebView(view.context, api.agreementConfig.getUserPrivacyMata(), null)
    }

    /**
     * Loading, the code-request outcome and the request button's enabled state all come through
     * this one LiveData, so the observer sees only the latest of them.
     */
    private fun onLoginStateChanged(loginState: LoginViewModel.LoginState?): Unit {
        if (loginState == null) {
            return
        }

        when (loginState) {
            LoginViewModel.LoginState.OBTAIN_CODE_LOADING -> {
                showLoading()
            }

            LoginViewModel.LoginState.OBTAIN_CODE_ERROR -> {
                hideLoading()
            }

            LoginViewModel.LoginState.OBTAIN_CODE_SUCCESS -> {
                hideLoading()
                // On success the shared view model is asked for the CODE_LOGIN_FRAG type.
                loginCommViewModel.setFragType(LoginCommViewModel.LoginFragType.CODE_LOGIN_FRAG)
            }

            LoginViewModel.LoginState.LOGIN_UNCLICKABLE -> {
                requireView().findViewById<Button>(ResIds.req_id_code_btn).setEnabled(false)
            }

            LoginViewModel.LoginState.LOGIN_CLICKABLE -> {
                requireView().findViewById<Button>(ResIds.req_id_code_btn).setEnabled(true)
            }

            else -> {}
        }
    }

    /**
     * The number is copied from the fragment-scoped view model into the activity-scoped one, so it
     * is also held where the other login fragments share state.
     */
    private fun onPhoneTextMessage(phone: String?): Unit {
        if (phone != null) {
            loginCommViewModel.setPhone(phone)
        }
    }

    private fun focusEditText(editText: EditText): Unit {
        editText.setFocusable(true)
        editText.setFocusableInTouchMode(true)
        val task = FocusEditTextTask(editText)
        // postDelayed takes milliseconds, so focus and keyboard are deferred 50 ms through the
        // view's message queue rather than run inside onStart.
        editText.postDelayed(task, 50)
    }

    private fun setupPhoneInput(): Unit {
        // EditorInfo.IME_ACTION_DONE
        requireView().findViewById<UIAppCompatEditText>(ResIds.phone_number).setImeOptions(6)
        val keyboard = UILoginKeyBoard.getInstance()
        // The phone field is passed to UILoginKeyBoard.disableSoftInput, and that keyboard is then
        // shown from the touch listener below.
        keyboard.disableSoftInput(requireView().findViewById<UIAppCompatEditText>(ResIds.phone_number))

        // Calling setOnTouchListener again on each start replaces the previous listener, so
        // listeners do not pile up.
        requireView().findViewById<UIAppCompatEditText>(ResIds.phone_number).setOnTouchListener { v, event ->
            val keyboard = UILoginKeyBoard.getInstance()
            keyboard.showKeyboard(requireView().findViewById<UIAppCompatEditText>(ResIds.phone_number), null, true)
            // Returning the field's own onTouchEvent result keeps normal cursor and selection
            // handling after the keyboard is shown.
            requireView().findViewById<UIAppCompatEditText>(ResIds.phone_number).onTouchEvent(event)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?): Unit {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity()
        // LoginViewModel has no no-argument constructor, so a factory is passed for it, while the
        // activity-scoped view model uses the default provider.
        val factory = ViewModelFactory()
        loginCommViewModel = ViewModelProvider(activity).get(LoginCommViewModel::class.java)
        loginViewModel = ViewModelProvider(this, factory).get(LoginViewModel::class.java)
        // Observing with the view lifecycle owner removes these observers when the view is
        // destroyed.
        loginViewModel.loginStateLive.observe(getViewLifecycleOwner()) {
            onLoginStateChanged(it)
        }
        loginViewModel.getPhoneNumberLive().observe(getViewLifecycleOwner()) {
            onPhoneTextMessage(it)
        }
        loginViewModel.toastMessageLive.observe(getViewLifecycleOwner()) {
            showToast(it)
        }
        requireView().findViewById<ImageView>(ResIds.back_btn).setOnClickListener {
            onBackClick(it)
        }
        val editText = requireView().findViewById<UIAppCompatEditText>(ResIds.phone_number)
        // Each text change updates both the clear icon and the button state; for example, "" hides
        // the icon and posts LOGIN_UNCLICKABLE, while "1" shows it and posts LOGIN_CLICKABLE.
        TextWatcherHelper.onTextChanged(editText) {
            requireView().findViewById<ImageView>(ResIds.phone_clear).setVisibility(if (it.length == 0) View.GONE else View.VISIBLE)
            loginViewModel.updateLoginButton(requireView().findViewById<UIAppCompatEditText>(ResIds.phone_number).getText().toString())
        }
        requireView().findViewById<ImageView>(ResIds.phone_clear).setOnClickListener {
            onClearPhoneClick(it)
        }
        requireView().findViewById<Button>(ResIds.req_id_code_btn).setOnClickListener {
            onObtainCodeClick(it)
        }
        requireView().findViewById<TextView>(ResIds.user_protocol_tv).setOnClickListener {
            onUserAgreementClick(it)
        }
        requireView().findViewById<TextView>(ResIds.user_privacy_tv).setOnClickListener {
            onPrivacyClick(it)
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.login_obtain_code_frag, viewGroup, false)
    }

    override fun onStart(): Unit {
        super.onStart()
        setupPhoneInput()
        val phoneEditText = requireView().findViewById<UIAppCompatEditText>(ResIds.phone_number)
        focusEditText(phoneEditText)
    }

    override fun onStop(): Unit {
        // The keyboard is dismissed before super.onStop so it does not stay over the next screen.
        UILoginKeyBoard.getInstance().dismissKeyboard()
        super.onStop()
    }

    override fun onDestroyView(): Unit {
        super.onDestroyView()
    }

    private class FocusEditTextTask : Runnable{
        private val text: EditText

        constructor(text: EditText) {
            this.text = text
        }

        /**
         * Any exception from focusing or showing the keyboard is printed and swallowed, so the
         * field may end up unfocused but the app does not crash.
         */
        override fun run(): Unit {
            try {
                text.requestFocus()
                val keyboard = UILoginKeyBoard.getInstance()
                keyboard.showKeyboard(text, null, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
