package com.selmetix.wfc.enterprise.login.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.login.remote.LoginCallback
import app.login.remote.LoginRepository
import app.util.ResourceUtils
import com.selmetix.enterprise.R
import com.selmetix.wfc.enterprise.login.data.LoginResp
import viewmodel.x
import java.util.regex.Pattern

class LoginViewModel : ViewModel {
    internal val loginState: x<LoginState> = x<LoginState>()
    internal val toastMessage: x<String?> = x<String?>()
    private val phoneNumber: x<String> = x<String>()
    internal val loginRepository: LoginRepository

    val loginStateLive: LiveData<LoginState>
        get() = loginState

    val toastMessageLive: LiveData<String?>
        get() = toastMessage

    fun getPhoneNumberLive(): LiveData<String> {
        return phoneNumber
    }

    constructor(loginRepository: LoginRepository) {
        this.loginRepository = loginRepository
    }

    fun isPhoneValid(phone: String): Boolean {
        val p = Pattern.compile("^1\\d{10}$") // 正则表达式
        val m = p.matcher(phone)
        return m.matches()
    }

    fun login(phoneNumber: String, code: String): Unit {
        if (isPhoneValid(phoneNumber)) {
            loginState.n(LoginState.LOADING)
            loginRepository.loginWithPhone(phoneNumber, code, object : LoginCallback {
                override fun onCodeSent(result: Boolean): Unit {
                }

                override fun onLoginSuccess(loginResp: LoginResp?): Unit {
                    if (loginResp == null) {
                        loginState.l(LoginState.LOGIN_ERROR)
                        toastMessage.l(ResourceUtils.getString(R.string.login_failed))
                        return
                    }
                    val errorCode = loginResp.errorCode
                    if (errorCode == null) {
                        return
                    }
                    when (errorCode) {
                        "0" -> {
                            if (!loginResp.data  .isNullOrEmpty()) {
                                loginRepository.saveAccount(phoneNumber, "phone")
                                loginState.l(LoginState.LOGIN_SUCCESS)
                                return
                            }
                            loginState.l(LoginState.LOGIN_ERROR)
                            toastMessage.l(ResourceUtils.getString(R.string.login_failed))
                        }

                        "1" -> {
                            loginState.l(LoginState.LOGIN_ERROR)
                            toastMessage.l(ResourceUtils.getString(R.string.error_incorrect_account))
                        }

                        "801" -> {
                            loginState.l(LoginState.LOGIN_ERROR)
                            toastMessage.l(ResourceUtils.getString(R.string.invalid_id_code))
                        }

                        else -> {
                            loginState.l(LoginState.LOGIN_ERROR)
                            toastMessage.l(ResourceUtils.getString(R.string.login_failed))
                        }
                    }
                }

                override fun error(message: String?, errorCode: Int): Unit {
                    loginState.l(LoginState.LOGIN_ERROR)
                    toastMessage.l(if (message != null) message else ResourceUtils.getString(R.string.login_failed))
                }

            })
        } else {
            loginState.n(LoginState.LOGIN_ERROR)
            toastMessage.n(ResourceUtils.getString(R.string.error_invalid_phone))
        }
    }

    fun updateLoginButton(param: String): Unit {
        loginState.n(if (param.length > 0) LoginState.LOGIN_CLICKABLE else LoginState.LOGIN_UNCLICKABLE)
    }

    fun obtainCode(phoneNumber: String): Unit {
        if (isPhoneValid(phoneNumber)) {
            this.phoneNumber.n(phoneNumber)
            loginState.n(LoginState.OBTAIN_CODE_LOADING)
            loginRepository.requestVerificationCode(phoneNumber, object : LoginCallback {
                override fun onLoginSuccess(resp: LoginResp?) {
                }

                override fun onCodeSent(success: Boolean): Unit {
                    if (success) {
                        loginState.l(LoginState.OBTAIN_CODE_SUCCESS)
                    } else {
                        loginState.l(LoginState.OBTAIN_CODE_ERROR)
                    }
                }

                override fun error(message: String?, errorCode: Int) {
                    loginState.l(LoginState.OBTAIN_CODE_ERROR)
                    toastMessage.l(ResourceUtils.getString(R.string.obtain_id_code_error))
                }
            })
        } else {
            loginState.n(LoginState.LOGIN_ERROR)
            toastMessage.n(ResourceUtils.getString(R.string.error_invalid_phone))
        }
    }

    enum class LoginState {
        LOADING,
        LOGIN_SUCCESS,
        LOGIN_ERROR,
        LOGIN_UNCLICKABLE,
        LOGIN_FREEZE,
        LOGIN_CLICKABLE,
        OBTAIN_CODE_LOADING,
        OBTAIN_CODE_SUCCESS,
        OBTAIN_CODE_ERROR,
        GOTO_OBTAIN_CODE_LOAD
    }
}
