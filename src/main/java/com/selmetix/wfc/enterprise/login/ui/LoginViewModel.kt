/*
 * Holds the state of phone-based login and verification-code requests as LiveData that fragments
 * observe through read-only views. Both login and obtainCode check the phone format first. An
 * invalid number sets LOGIN_ERROR and a toast at once on the caller's thread. A valid one sets a
 * loading state and calls LoginRepository, whose callback posts the outcome state and message.
 * Account-and-password login runs in LoginViewModelLoginClosure, which writes the internal
 * loginState and toastMessage and uses loginRepository directly.
 */
package com.selmetix.wfc.enterprise.login.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.login.remote.LoginCallback
import app.login.remote.LoginRepository
import app.util.ResourceUtils
import com.selmetix.enterprise.R
import com.selmetix.wfc.enterprise.login.data.LoginResp
import androidx.lifecycle.MutableLiveData
import java.util.regex.Pattern

class LoginViewModel : ViewModel {
    /**
     * These are internal so that LoginViewModelLoginClosure can post results into them.
     */
    internal val loginState: MutableLiveData<LoginState> = MutableLiveData<LoginState>()
    internal val toastMessage: MutableLiveData<String?> = MutableLiveData<String?>()
    /**
     * Set only by obtainCode, and only after the number passes isPhoneValid.
     */
    private val phoneNumber: MutableLiveData<String> = MutableLiveData<String>()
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

    /**
     * The number must be exactly eleven digits starting with 1: "13800000000" matches, while
     * "23800000000" and the ten-digit "1380000000" do not.
     */
    fun isPhoneValid(phone: String): Boolean {
        val p = Pattern.compile("^1\\d{10}$") // 正则表达式
        val m = p.matcher(phone)
        return m.matches()
    }

    fun login(phoneNumber: String, code: String): Unit {
        if (isPhoneValid(phoneNumber)) {
            // setValue is used here, which must run on the main thread; callback results use
            // postValue, which can be called from any thread and is delivered later on the main
            // thread.
            loginState.setValue(LoginState.LOADING)
            loginRepository.loginWithPhone(phoneNumber, code, object : LoginCallback {
                override fun onCodeSent(result: Boolean): Unit {
                }

                override fun onLoginSuccess(loginResp: LoginResp?): Unit {
                    if (loginResp == null) {
                        loginState.postValue(LoginState.LOGIN_ERROR)
                        toastMessage.postValue(ResourceUtils.getString(R.string.login_failed))
                        return
                    }
                    val errorCode = loginResp.errorCode
                    // With a response but no error code nothing is posted, so loginState stays at
                    // LOADING.
                    if (errorCode == null) {
                        return
                    }
                    when (errorCode) {
                        "0" -> {
                            // Code "0" counts as success only when data is non-empty; the account
                            // is then saved with type "phone" before LOGIN_SUCCESS is posted.
                            if (!loginResp.data  .isNullOrEmpty()) {
                                loginRepository.saveAccount(phoneNumber, "phone")
                                loginState.postValue(LoginState.LOGIN_SUCCESS)
                                return
                            }
                            loginState.postValue(LoginState.LOGIN_ERROR)
                            toastMessage.postValue(ResourceUtils.getString(R.string.login_failed))
                        }

                        "1" -> {
                            loginState.postValue(LoginState.LOGIN_ERROR)
                            toastMessage.postValue(ResourceUtils.getString(R.string.error_incorrect_account))
                        }

                        "801" -> {
                            loginState.postValue(LoginState.LOGIN_ERROR)
                            toastMessage.postValue(ResourceUtils.getString(R.string.invalid_id_code))
                        }

                        else -> {
                            loginState.postValue(LoginState.LOGIN_ERROR)
                            toastMessage.postValue(ResourceUtils.getString(R.string.login_failed))
                        }
                    }
                }

                override fun error(message: String?, errorCode: Int): Unit {
                    loginState.postValue(LoginState.LOGIN_ERROR)
                    // The callback's own message is shown when present, otherwise the generic
                    // login_failed text.
                    toastMessage.postValue(if (message != null) message else ResourceUtils.getString(R.string.login_failed))
                }

            })
        } else {
            loginState.setValue(LoginState.LOGIN_ERROR)
            toastMessage.setValue(ResourceUtils.getString(R.string.error_invalid_phone))
        }
    }

    fun updateLoginButton(param: String): Unit {
        // This writes the same loginState used for loading and results, so the latest keystroke
        // replaces any earlier state there.
        loginState.setValue(if (param.length > 0) LoginState.LOGIN_CLICKABLE else LoginState.LOGIN_UNCLICKABLE)
    }

    fun obtainCode(phoneNumber: String): Unit {
        if (isPhoneValid(phoneNumber)) {
            // The number is published before the request, so observers receive it even if the
            // request fails.
            this.phoneNumber.setValue(phoneNumber)
            loginState.setValue(LoginState.OBTAIN_CODE_LOADING)
            loginRepository.requestVerificationCode(phoneNumber, object : LoginCallback {
                override fun onLoginSuccess(resp: LoginResp?) {
                }

                override fun onCodeSent(success: Boolean): Unit {
                    if (success) {
                        loginState.postValue(LoginState.OBTAIN_CODE_SUCCESS)
                    } else {
                        loginState.postValue(LoginState.OBTAIN_CODE_ERROR)
                    }
                }

                // The callback's message is ignored and the fixed obtain_id_code_error text is
                // always shown.
                override fun error(message: String?, errorCode: Int) {
                    loginState.postValue(LoginState.OBTAIN_CODE_ERROR)
                    toastMessage.postValue(ResourceUtils.getString(R.string.obtain_id_code_error))
                }
            })
        } else {
            // A bad number here yields LOGIN_ERROR, not OBTAIN_CODE_ERROR, so a loading indicator
            // is never started for it.
            loginState.setValue(LoginState.LOGIN_ERROR)
            toastMessage.setValue(ResourceUtils.getString(R.string.error_invalid_phone))
        }
    }

    /**
     * The states cover phone-code login, account login (LOGIN_FREEZE is posted by
     * LoginViewModelLoginClosure), code requests and the enabled state of the action button.
     */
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
