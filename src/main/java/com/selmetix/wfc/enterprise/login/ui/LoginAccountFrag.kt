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

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.alrinix.ql.uniloginsdk.listeners.LoginCallback

import com.geetest.onelogin.OneLoginHelper
import com.selmetix.enterprise.R
import com.selmetix.wfc.enterprise.activity.NewWindowActivity
import com.selmetix.wfc.enterprise.view.UILoginKeyBoard

import common.modules.enterprise.app.ViewIds
import app.login.res.LoginApi
import app.pinyin.NetworkUtil
import app.pinyin.TextWatcherHelper
import app.util.ToastHelper
import app.web.WebFragment
import common.modules.enterprise.app.login.QuickLoginManager

class LoginAccountFrag : WebFragment() {

    private lateinit var loginViewModel: LoginViewModel

    companion object {
        @JvmStatic
        fun newInstance() = LoginAccountFrag()
    }

    private fun handleCloseClick(view: View) {
        activity?.finish()
    }

    private fun handleOtherLoginClick(view: View) {
        QuickLoginManager.startLogin(
            activity,
            object : LoginCallback() {
                override fun onFailed(errorInfo: String?) {
                    requireView().findViewById<TextView>(ViewIds.other_login)
                        .post {
                            ToastHelper.show("未识别到用户手机号码，请打开数据流量或使用账号登录")
                        }
                }

                override fun onSuccess(yimeiToken: String?) {
                    if (!TextUtils.isEmpty(yimeiToken)) {
                        loginViewModel.loginByToken(yimeiToken!!)
                        OneLoginHelper.with()
                            .dismissAuthActivity()
                    }
                }
            }
        )
    }

    private fun handleForgetPasswordClick(view: View) {
        val intent = Intent(activity, NewWindowActivity::class.java)
        intent.putExtra(NewWindowActivity.EXTRA_URL, "index.html#/resetpwd")
        intent.putExtra(NewWindowActivity.EXTRA_TITLE, "")
        startActivity(intent)
    }

    private fun handleUserAgreementClick(view: View) {
        LoginApi.startAgreementWebView(view.context, LoginApi.agreementConfig.userAgreementMata, null)
    }

    private fun handlePrivacyPolicyClick(view: View) {
        LoginApi.startAgreementWebView(view.context, LoginApi.agreementConfig.userPrivacyMata, null)
    }

    private fun handleLoginState(state: LoginViewModel.LoginState?) {
        if (state == null) return

        when (state) {
            LoginViewModel.LoginState.LOADING -> {
                showLoading()
            }
            LoginViewModel.LoginState.LOGIN_SUCCESS -> {
                hideLoading()
                activity?.let {
                    it.setResult(Activity.RESULT_OK)
                    it.finish()
                }
            }
            LoginViewModel.LoginState.LOGIN_ERROR -> {
                hideLoading()
            }
            LoginViewModel.LoginState.LOGIN_UNCLICKABLE -> {
                requireView().findViewById<Button>(ViewIds.login)
                    .setEnabled(false)
            }
            LoginViewModel.LoginState.LOGIN_CLICKABLE -> {
                requireView().findViewById<Button>(ViewIds.login)
                    .setEnabled(true)
            }
            LoginViewModel.LoginState.GOTO_OBTAIN_CODE_LOAD -> {
                hideLoading()
            }

            else -> {}
        }
    }

    private fun showToast(text: String?) {
        if (text == null) return
        ToastHelper.showWithDuration(text, 3000)
    }

    private fun handleClearUsernameClick(view: View) {
        requireView().findViewById<AppCompatEditText>(ViewIds.username)
            .setText("")
    }

    private fun handleLoginClick(view: View) {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            if (requireView().findViewById<CheckBox>(ViewIds.user_protocol_hint)
                    .isChecked
            ) {
                val username: String = requireView().findViewById<AppCompatEditText>(ViewIds.username)
                    .text
                    .toString()
                val password: String = requireView().findViewById<AppCompatEditText>(ViewIds.password)
                    .text
                    .toString()
                val version: String = LoginApi.agreementConfig.userPrivacyMata.version
                loginViewModel.login(username, password, version)
            } else {
                ToastHelper.show(getString(R.string.pls_read_and_agree))
            }
        } else {
            ToastHelper.show(getString(R.string.network_error))
        }
    }

    private fun handleClearPasswordClick(view: View) {
        requireView().findViewById<AppCompatEditText>(ViewIds.password)
            .setText("")
    }

    private fun handlePasswordVisibilityChanged(checkBox: CompoundButton?, isChecked: Boolean) {
        requireView().findViewById<AppCompatEditText>(ViewIds.password)
            .setTransformationMethod(
                if (isChecked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance())
    }

    private fun showKeyboardFor(editText: EditText) {
        try {
            editText.requestFocus()
            UILoginKeyBoard.getInstance()
                .show2(editText, null, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun focusEditText(text: EditText) {
        text.setFocusable(true)
        text.setFocusableInTouchMode(true)
        text.post { showKeyboardFor(text) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loginViewModel = ViewModelProvider(this, ViewModelFactory())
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
        loginViewModel.loginStateLive.observe(
            viewLifecycleOwner,
            Observer { state: LoginViewModel.LoginState? ->
                this.handleLoginState(state)
            }
        )
        loginViewModel.toastMessageLive.observe(
            viewLifecycleOwner,
            Observer { s: String? ->
                this.showToast(s)
            }
        )
        TextWatcherHelper.afterTextChanged(requireView().findViewById<AppCompatEditText>(ViewIds.username)) { s ->
                requireView().findViewById<ImageView>(ViewIds.account_clear)
                    .setVisibility(if (s.isEmpty()) View.GONE else View.VISIBLE)
                loginViewModel.checkInput(
                    requireView().findViewById<AppCompatEditText>(ViewIds.username).text.toString(),
                    requireView().findViewById<AppCompatEditText>(ViewIds.password).text.toString()
                )
            }
        requireView().findViewById<ImageView>(ViewIds.account_clear)
            .setOnClickListener {
                handleClearUsernameClick(it)
            }
        TextWatcherHelper.afterTextChanged(requireView().findViewById<AppCompatEditText>(ViewIds.password)) { s ->
                requireView().findViewById<ImageView>(ViewIds.password_clear)
                    .setVisibility(if (s.isEmpty()) View.GONE else View.VISIBLE)
                loginViewModel.checkInput(
                    requireView().findViewById<AppCompatEditText>(ViewIds.username)
                        .text
                        .toString(),
                    requireView().findViewById<AppCompatEditText>(ViewIds.password)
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
        val latestUserId: String? = loginViewModel.getLatestUserId()
        if (latestUserId != null) {
            requireView().findViewById<AppCompatEditText>(ViewIds.username)
                .setText(latestUserId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.login_account_frag,
            container,
            false
        )
    }

    override fun onStart() {
        super.onStart()
        setupInputFields()
    }

    override fun onStop() {
        super.onStop()
        UILoginKeyBoard.getInstance().dismissKeyboard()
    }

    private fun setupInputFields() {
        //用户名输入框使用自定义登录键盘
        requireView().findViewById<AppCompatEditText>(ViewIds.username)
            .setImeOptions(6)
        UILoginKeyBoard.getInstance()
            .disableSoftInput(requireView().findViewById<AppCompatEditText>(ViewIds.username))
        requireView().findViewById<AppCompatEditText>(ViewIds.username)
            .setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    UILoginKeyBoard.getInstance()
                        .show2(
                            requireView().findViewById<AppCompatEditText>(ViewIds.username),
                            null,
                            true
                        )
                    return requireView().findViewById<AppCompatEditText>(ViewIds.username)
                        .onTouchEvent(event)
                }
            })

        //密码输入框使用自定义登录键盘
        requireView().findViewById<AppCompatEditText>(ViewIds.password)
            .setImeOptions(6)
        UILoginKeyBoard.getInstance()
            .disableSoftInput(requireView().findViewById<AppCompatEditText>(ViewIds.password))
        requireView().findViewById<AppCompatEditText>(ViewIds.password)
            .setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    UILoginKeyBoard.getInstance()
                        .show2(
                            requireView().findViewById<AppCompatEditText>(ViewIds.password),
                            null,
                            true
                        )
                    return requireView().findViewById<AppCompatEditText>(ViewIds.password)
                        .onTouchEvent(event)
                }
            })

        //有最近一次登录的用户id时聚焦密码输入框，否则聚焦用户名输入框
        var latestUserId: String? = loginViewModel.getLatestUserId()
        if (latestUserId != null) {
            focusEditText(
                requireView().findViewById<AppCompatEditText>(ViewIds.password)
            )
        }
        if (latestUserId == null) {
            focusEditText(
                requireView().findViewById<AppCompatEditText>(ViewIds.username)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
