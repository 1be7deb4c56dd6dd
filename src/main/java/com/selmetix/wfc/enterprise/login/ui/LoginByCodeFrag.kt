/*
 * Screen where the user types the code sent to a phone number and logs in with it. The phone
 * number comes from the activity-scoped LoginCommViewModel, and the login and code requests go
 * through this fragment's own LoginViewModel. Its login state drives the loading view, the resend
 * countdown and whether the login button is enabled, and success ends the activity with RESULT_OK.
 * The system keyboard is turned off for the code field. A custom keyboard opens when the fragment
 * starts and closes when it stops.
 */
package com.selmetix.wfc.enterprise.login.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.login.switchaccount.ViewModelFactory
import app.pinyin.NetworkUtil
import app.pinyin.TextWatcherHelper
import app.pinyin.ToastUtil
import app.web.WebFragment
import com.selmetix.enterprise.R
import com.selmetix.wfc.enterprise.view.UILoginKeyBoard
import kotlinx.android.synthetic.main.login_by_code_frag.*

class LoginByCodeFrag : WebFragment() {
  private lateinit var loginViewModel: LoginViewModel
  private lateinit var loginCommViewModel: LoginCommViewModel
  // Posted by requestFocusDelayed. Any exception from focusing or showing the custom keyboard is
  // printed and swallowed.
  private class FocusEditTextTask(val text: EditText) : Runnable {
    override fun run() {
      try {
        text.requestFocus()
        UILoginKeyBoard.getInstance().show2(text, null, true)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  private fun requestFocusDelayed(text: EditText) {
    text.setFocusable(true)
    text.setFocusableInTouchMode(true)
    // The focus and keyboard step runs 50 ms later through the field's own message queue, not
    // straight away.
    text.postDelayed(FocusEditTextTask(text), 50)
  }

  override fun onStop() {
    super.onStop()
    // The keyboard is closed here because onStart reopens it each time through setupIdCodeInput.
    UILoginKeyBoard.getInstance().dismissKeyboard()
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Scoped to the activity, so the phone number and fragment type are shared with anything else
    // in the same activity that asks for LoginCommViewModel.
    loginCommViewModel =
      ViewModelProvider(/* owner = */ requireActivity()).get(LoginCommViewModel::class.java)
    loginViewModel =
      ViewModelProvider(this, ViewModelFactory()).get(LoginViewModel::class.java)
    loginViewModel.loginStateLive.observe(viewLifecycleOwner) { loginState: LoginViewModel.LoginState? ->
      if (loginState == null) return@observe
      when (loginState) {
        // On success the host activity gets RESULT_OK and finishes. If the fragment is no longer
        // attached, only the loading view is hidden.
        LoginViewModel.LoginState.LOGIN_SUCCESS -> {
          this.hideLoading()
          val activity = this.activity ?: return@observe
          activity.setResult(Activity.RESULT_OK)
          activity.finish()
        }
        LoginViewModel.LoginState.LOADING -> this.showLoading()
        LoginViewModel.LoginState.LOGIN_ERROR -> this.hideLoading()
        // A failed code request stops the running countdown.
        LoginViewModel.LoginState.OBTAIN_CODE_ERROR ->           countdown.finishCountdown(true)
        LoginViewModel.LoginState.LOGIN_UNCLICKABLE -> login_by_code_btn.isEnabled = false
        LoginViewModel.LoginState.LOGIN_CLICKABLE -> login_by_code_btn.isEnabled = true
        else -> {}
      }
    }
    loginViewModel.messageLive.observe(viewLifecycleOwner) { s: String? ->
      if (s == null) return@observe
      ToastUtil.showWithDuration(s, 3000)
    }
    back_btn.setOnClickListener { v: View? ->
      loginCommViewModel.setFragType(
        LoginCommViewModel.LoginFragType.OBTAIN_CODE_FRAG
      )
    }
    // The phone is read once here, so later changes to phoneLiveData do not update this text.
    phone_number.text = String.format(
      this.getString(R.string.id_code_phone),
      loginCommViewModel.phoneLiveData.value
    )
    TextWatcherHelper.afterTextChanged(id_code) { text: String ->
      id_code_clear.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
      loginViewModel.updateLoginButton(text)
    }
    id_code_clear.setOnClickListener { v: View? -> id_code.setText("") }
    countdown.setOnClickListener { v: View? ->
      val phone = loginCommViewModel.phoneLiveData.value
      // With no phone set the tap does nothing. Without a network a toast is shown and the
      // countdown stays stopped.
      if (phone == null) return@setOnClickListener
      if (NetworkUtil.isNetworkAvailable(this.activity)) {
        loginViewModel.obtainCode(phone)
        countdown.startCountdown()
      } else ToastUtil.show(this.getString(R.string.network_error))
    }
    login_by_code_btn.setOnClickListener { v: View? ->
      val phone = loginCommViewModel.phoneLiveData.value
      if (phone == null) return@setOnClickListener
      if (NetworkUtil.isNetworkAvailable(this.activity)) loginViewModel.login(
        phone, id_code.text.toString()
      ) else ToastUtil.show(this.getString(R.string.network_error))
    }
    // The countdown starts as soon as the views are wired, without this fragment requesting a code
    // first.
    countdown.startCountdown()
  }

  override fun onDestroyView() {
    // Stopping the countdown before the view is destroyed keeps it from running on after the view
    // is gone.
    val _countdown = countdown
    _countdown.finishCountdown()
    super.onDestroyView()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.login_by_code_frag, container, false)
  }

  override fun onStart() {
    super.onStart()
    setupIdCodeInput()
  }

  // Runs on every onStart, so the listener is set again and the keyboard reopens each time the
  // fragment becomes visible.
  private fun setupIdCodeInput() {
    //禁用系统键盘
    id_code.imeOptions =
      EditorInfo.IME_ACTION_DONE
    UILoginKeyBoard.getInstance().disableSoftInput(id_code)
    id_code.setOnTouchListener { v: View?, event: MotionEvent? ->
      UILoginKeyBoard.getInstance().show2(id_code, null, true)
      // Each touch opens the custom keyboard and then passes the event to the field's normal
      // handling, returning that result.
      id_code.onTouchEvent(event)
    }
    requestFocusDelayed(id_code)
  }
}
