/*
 * Login screen fragment for account-and-password sign-in, with a quick login through
 * QuickLoginManager as an alternative path. onActivityCreated builds the fragment-scoped
 * LoginViewModel and wires every click listener, text watcher and LiveData observer. onStart then
 * binds the custom login keyboard and sets focus, and onStop hides that keyboard. Input flows into
 * the view model through checkInput, login and loginByToken. The view model answers through its
 * login-state and toast LiveData, which drive the loading indicator, the login button's enabled
 * flag and the finishing of the host activity.
 */
package com.selmetix.wfc.enterprise.login.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.alrinix.ql.uniloginsdk.listeners.LoginCallback

import com.geetest.onelogin.OneLoginHelper
import com.selmetix.enterprise.R
import com.selmetix.wfc.enterprise.activity.NewWindowActivity
import com.selmetix.wfc.enterprise.activity.SplashActivity
import com.selmetix.wfc.enterprise.view.UIAppCompatEditText
import com.selmetix.wfc.enterprise.view.UILoginKeyBoard

import common.modules.enterprise.app.AppConstants
import common.modules.enterprise.app.ViewIds
import common.modules.enterprise.app.base.BaseFragment
import common.modules.enterprise.app.login.QuickLoginManager
import common.modules.enterprise.app.login.viewmodel.LoginViewModelFactory
import common.modules.enterprise.app.utils.SpUtils
import common.modules.enterprise.app.utils.ToastUtils
import common.modules.enterprise.app.utils.afterTextChanged
import common.modules.enterprise.app.utils.network.NetworkUtils

import org.json.JSONObject

class LoginAccountFrag : BaseFragment() {

    /**
     * Assigned in onActivityCreated, and setupInputFields reads it in onStart. That lifecycle
     * order guarantees it is set before any handler or the focus logic uses it.
     */
    private lateinit var loginViewModel: LoginViewModel

    companion object {
        @JvmStatic
        fun newInstance() = LoginAccountFrag()
    }

    /**
     * Finishes the host activity without setting a result, unlike a successful login, which sets
     * RESULT_OK first.
     */
    private fun handleCloseClick(view: View) {
        activity?.finish()
    }

    /**
     * Starts the QuickLoginManager flow. On success the returned token stands in for username and
     * password. On failure the user is told to turn on mobile data or use the account form.
     */
    private fun handleOtherLoginClick(view: View) {
        QuickLoginManager.startLogin(
            activity,
            object : LoginCallback {
                override fun onFailed(errorInfo: String?) {
                    // View.post runs the toast on the UI thread, whatever thread the callback
                    // arrives on.
                    requireView().findViewById<TextView>(ViewIds.other_login)
                        .post {
                            ToastUtils.show("未识别到用户手机号码，请打开数据流量或使用账号登录")
                        }
                }

                override fun onSuccess(yimeiToken: String?) {
                    // A null or empty token is ignored and the auth screen is left open. Otherwise
                    // token login starts and the auth screen is dismissed.
                    if (!TextUtils.isEmpty(yimeiToken)) {
                        loginViewModel.loginByToken(yimeiToken!!)
                        OneLoginHelper.with()
                            .dismissAuthActivity()
                    }
                }
            }
        )
    }

    /**
     * Opens the password reset page in NewWindowActivity by its route, with an empty title.
     */
    private fun handleForgetPasswordClick(view: View) {
        val intent = Intent(activity, NewWindowActivity::class.java)
        intent.putExtra(NewWindowActivity.EXTRA_URL, "index.html#/resetpwd")
        intent.putExtra(NewWindowActivity.EXTRA_TITLE, "")
        startActivity(intent)
    }

    /**
     * Reads the stored agreement config JSON and passes it to SplashActivity.showAgreement with
     * code 2. The privacy link below does the same with its own key and code 1.
     */
    private fun handleUserAgreementClick(view: View) {
        val info: String = SpUtils.getInstance().getString(AppConstants.USER_AGREEMENT_CONFIG, "")
        SplashActivity.showAgreement(activity, JSONObject(info), 2)
    }

    private fun handlePrivacyPolicyClick(view: View) {
        val info: String = SpUtils.getInstance().getString(AppConstants.PRIVACY_POLICY_CONFIG, "")
        SplashActivity.showAgreement(activity, JSONObject(info), 1)
    }

    /**
     * Maps login states from the view model onto the UI. A null state and any state not listed are
     * ignored.
     */
    private fun handleLoginState(state: LoginViewModel.LoginState?) {
        if (state == null) return

        when (state) {
            LoginViewModel.LoginState.LOADING -> {
                showLoading()
            }
            // Setting RESULT_OK before finishing lets the activity that started the login see that
            // it succeeded.
            LoginViewModel.LoginState.LOGIN_SUCCESS -> {
                hideLoading()
                activity?.let {
                    it.setResult(Activity.RESULT_OK)
                    it.finish()
                }
            }
            // Error only hides the loading indicator. Messages for the user arrive separately
            // through the toast LiveData.
            LoginViewModel.LoginState.LOGIN_ERROR -> {
                hideLoading()
            }
            // These two states follow checkInput. They keep the login button enabled only while
            // the view model accepts the current input.
            LoginViewModel.LoginState.LOGIN_UNCLICKABLE -> {
                requireView().findViewById<Button>(ViewIds.login)
                    .setEnabled(false)
            }
            LoginViewModel.LoginState.LOGIN_CLICKABLE -> {
                requireView().findViewById<Button>(ViewIds.login)
                    .setEnabled(true)
            }
            // Only hides the loading indicator; this fragment does nothing else for this state.
            LoginViewModel.LoginState.GOTO_OBTAIN_CODE_LOAD -> {
                hideLoading()
            }

            else -> {}
        }
    }

    /**
     * Null values from the toast LiveData are dropped instead of shown.
     */
    private fun showToast(text: String?) {
        if (text == null) return
        ToastUtils.showFor(text, 3000)
    }

    private fun handleClearUsernameClick(view: View) {
        requireView().findViewById<UIAppCompatEditText>(ViewIds.username)
            .setText("")
    }

    /**
     * The checks run in order: connectivity first, then the agreement checkbox, and only when both
     * pass is the login sent. For example, being online with the box unchecked shows
     * pls_read_and_agree and sends nothing.
     */
    private fun handleLoginClick(view: View) {
        if (NetworkUtils.isConnected(activity)) {
            if (requireView().findViewById<CheckBox>(ViewIds.user_protocol_hint)
                    .isChecked
            ) {
                val userPrivacy: JSONObject = JSONObject(
                    SpUtils.getInstance().getString(AppConstants.PRIVACY_POLICY_CONFIG, "")
                )
                val username: String = requireView().findViewById<UIAppCompatEditText>(ViewIds.username)
                    .text
                    .toString()
                val password: String = requireView().findViewById<UIAppCompatEditText>(ViewIds.password)
                    .text
                    .toString()
                // optString yields an empty string when the stored config has no version key, so
                // the version sent with the login can be empty.
                val version: String = userPrivacy.optString("version")
                loginViewModel.login(username, password, version)
            } else {
                ToastUtils.show(getString(R.string.pls_read_and_agree))
            }
        } else {
            ToastUtils.show(getString(R.string.network_error))
        }
    }

    private fun handleClearPasswordClick(view: View) {
        requireView().findViewById<UIAppCompatEditText>(ViewIds.password)
            .setText("")
    }

    /**
     * Checked shows the password as plain text, and unchecked masks it again.
     */
    private fun handlePasswordVisibilityChanged(checkBox: CompoundButton?, isChecked: Boolean) {
        requireView().findViewById<UIAppCompatEditText>(ViewIds.password)
            .setTransformationMethod(
                if (isChecked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance())
    }

    /**
     * Any exception from focusing the field or showing the custom keyboard is printed and
     * swallowed, not propagated.
     */
    private fun showKeyboardFor(editText: EditText) {
        try {
            editText.requestFocus()
            UILoginKeyBoard.getInstance()
                .showKeyboard(editText, null, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Makes the field focusable, then uses post to defer showing the keyboard until after the
     * current UI pass rather than running it inside that pass.
     */
    private fun focusEditText(text: EditText) {
        text.setFocusable(true)
        text.setFocusableInTouchMode(true)
        text.post { showKeyboardFor(text) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment and built by LoginViewModelFactory, so it lives as long as the
        // fragment rather than the activity.
        loginViewModel = ViewModelProvider(this, LoginViewModelFactory())
            .get(LoginViewModel::class.java)
        val commViewModel: LoginCommViewModel =
            ViewModelProvider(requireActivity()).get(LoginCommViewModel::class.java)
        requireView().findViewById<ImageView>(ViewIds.close_btn)
            .setOnClickListener {
                handleCloseClick(it)
            }
        requireView().findViewById<TextView>(ViewIds.other_login)
            .setOnClickListener {
                handleOtherLoginClick(it)
            }
        // Both observers use viewLifecycleOwner. They stop when the view is destroyed and are
        // added again when onActivityCreated runs for a new view.
        loginViewModel.getLoginState().observe(
            viewLifecycleOwner,
            Observer { state: LoginViewModel.LoginState? ->
                this.handleLoginState(state)
            }
        )
        loginViewModel.getToastMessage().observe(
            viewLifecycleOwner,
            Observer { s: String? ->
                this.showToast(s)
            }
        )
        // Each field's watcher toggles its own clear icon and re-checks both fields. Either field
        // changing can flip the login button between clickable and unclickable.
        requireView().findViewById<UIAppCompatEditText>(ViewIds.username)
            .afterTextChanged { s ->
                requireView().findViewById<ImageView>(ViewIds.account_clear)
                    .setVisibility(if (s.isEmpty()) View.GONE else View.VISIBLE)
                loginViewModel.checkInput(
                    requireView().findViewById<UIAppCompatEditText>(ViewIds.username).text.toString(),
                    requireView().findViewById<UIAppCompatEditText>(ViewIds.password).text.toString()
                )
            }
        requireView().findViewById<ImageView>(ViewIds.account_clear)
            .setOnClickListener {
                handleClearUsernameClick(it)
            }
        requireView().findViewById<UIAppCompatEditText>(ViewIds.password)
            .afterTextChanged { s ->
                requireView().findViewById<ImageView>(ViewIds.password_clear)
                    .setVisibility(if (s.isEmpty()) View.GONE else View.VISIBLE)
                loginViewModel.checkInput(
                    requireView().findViewById<UIAppCompatEditText>(ViewIds.username)
                        .text
                        .toString(),
                    requireView().findViewById<UIAppCompatEditText>(ViewIds.password)
                        .text
                        .toString()
                )
            }
        requireView().findViewById<Button>(ViewIds.login)
            .setOnClickListener {
                handleLoginClick(it)
            }
        requireView().findViewById<ImageView>(ViewIds.password_clear)
            .setOnClickListener {
                handleClearPasswordClick(it)
            }
        requireView().findViewById<CheckBox>(ViewIds.password_view).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { checkBox: CompoundButton?, isChecked: Boolean ->
                this.handlePasswordVisibilityChanged(checkBox, isChecked)
            }
        )
        requireView().findViewById<TextView>(ViewIds.forget_password)
            .setOnClickListener {
                handleForgetPasswordClick(it)
            }
        requireView().findViewById<TextView>(ViewIds.user_protocol_tv)
            .setOnClickListener {
                handleUserAgreementClick(it)
            }
        requireView().findViewById<TextView>(ViewIds.user_privacy_tv)
            .setOnClickListener {
                handlePrivacyPolicyClick(it)
            }
        // The prefill runs after the watchers are attached, so the username watcher fires. The
        // clear icon appears, and checkInput sees the restored ID together with the current
        // password.
        val latestUserId: String? = loginViewModel.getLatestUserId()
        if (latestUserId != null) {
            requireView().findViewById<UIAppCompatEditText>(ViewIds.username)
                .setText(latestUserId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.login_account_frag,
            container,
            false
        )
    }

    /**
     * Runs on every start, so the keyboard bindings, touch listeners and focus are set again each
     * time the fragment comes back into view.
     */
    override fun onStart() {
        super.onStart()
        setupInputFields()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with setupInputFields in onStart, so the custom keyboard does not stay up while
        // the fragment is stopped.
        UILoginKeyBoard.getInstance().hideKeyboard()
    }

    private fun setupInputFields() {
        //用户名输入框使用自定义登录键盘
        requireView().findViewById<UIAppCompatEditText>(ViewIds.username)
            .setImeOptions(6)
        UILoginKeyBoard.getInstance()
            .bindEditText(requireView().findViewById<UIAppCompatEditText>(ViewIds.username))
        // Opens the custom keyboard, then forwards the event to the field's own onTouchEvent so
        // cursor placement and focus still happen. That call's result is returned as whether the
        // touch was consumed.
        requireView().findViewById<UIAppCompatEditText>(ViewIds.username)
            .setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    UILoginKeyBoard.getInstance()
                        .showKeyboard(
                            requireView().findViewById<UIAppCompatEditText>(ViewIds.username),
                            null,
                            true
                        )
                    return requireView().findViewById<UIAppCompatEditText>(ViewIds.username)
                        .onTouchEvent(event)
                }
            })

        //密码输入框使用自定义登录键盘
        requireView().findViewById<UIAppCompatEditText>(ViewIds.password)
            .setImeOptions(6)
        UILoginKeyBoard.getInstance()
            .bindEditText(requireView().findViewById<UIAppCompatEditText>(ViewIds.password))
        // Handles touches the same way as the username field, but for the password field.
        requireView().findViewById<UIAppCompatEditText>(ViewIds.password)
            .setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    UILoginKeyBoard.getInstance()
                        .showKeyboard(
                            requireView().findViewById<UIAppCompatEditText>(ViewIds.password),
                            null,
                            true
                        )
                    return requireView().findViewById<UIAppCompatEditText>(ViewIds.password)
                        .onTouchEvent(event)
                }
            })

        //有最近一次登录的用户id时聚焦密码输入框，否则聚焦用户名输入框
        var latestUserId: String? = loginViewModel.getLatestUserId()
        // The two checks are exclusive, so exactly one field receives focus on each start.
        if (latestUserId != null) {
            focusEditText(
                requireView().findViewById<UIAppCompatEditText>(ViewIds.password)
            )
        }
        if (latestUserId == null) {
            focusEditText(
                requireView().findViewById<UIAppCompatEditText>(ViewIds.username)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
