/*
 * A suspend function object that, once invoked inside a coroutine, performs username-and-password
 * login for a LoginViewModel. It encodes the password, calls the view model's repository and maps
 * the callback's response codes onto the view model's internal loginState and toastMessage.
 * Results are sent with postValue, so they reach the observers on the main thread whichever thread
 * the callback runs on. It keeps no state beyond the three constructor values.
 */
package com.selmetix.wfc.enterprise.login.ui

import app.login.remote.LoginCallback
import app.util.ResourceUtils
import com.selmetix.sky.utils.Base64
import com.selmetix.sky.utils.MD5
import com.selmetix.enterprise.R
import com.selmetix.wfc.enterprise.login.data.LoginResp
import kotlinx.coroutines.CoroutineScope

class LoginViewModelLoginClosure(
    private val password: String,
    private val viewModel: LoginViewModel,
    private val username: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope): Unit {
        // The MD5 digest is Base64-encoded and the encoded bytes are turned into a String with
        // UTF-8, so the repository receives this encoded form and never the plain password.
        val encodePwd: String = String(Base64.encode(MD5().getDigest(password)), Charsets.UTF_8)
        viewModel.loginRepository.loginWithAccount(username, encodePwd, object : LoginCallback {
            override fun onCodeSent(result: Boolean): Unit {
            }

            override fun onLoginSuccess(loginResp: LoginResp?): Unit {
                if (loginResp == null) {
                    viewModel.loginState.postValue(LoginViewModel.LoginState.LOGIN_ERROR)
                    viewModel.toastMessage.postValue(ResourceUtils.getString(R.string.login_failed))
                    return
                }
                val errorCode = loginResp.errorCode
                // A response without an error code posts nothing, leaving loginState as it was.
                if (errorCode == null) {
                    return
                }
                when (errorCode) {
                    "0" -> if (!loginResp.data  .isNullOrEmpty()) {
                        val accountType: String
                        accountType = if (username.contains("@")) "email" else "phone"
                        viewModel.loginRepository.saveAccount(username, accountType)
                        viewModel.loginState.postValue(LoginViewModel.LoginState.LOGIN_SUCCESS)
                        return
                    } else {
                        viewModel.loginState.postValue(LoginViewModel.LoginState.LOGIN_ERROR)
                        viewModel.toastMessage.postValue(ResourceUtils.getString(R.string.login_failed))
                    }

                    "1" -> {
                        viewModel.loginState.postValue(LoginViewModel.LoginState.LOGIN_ERROR)
                        viewModel.toastMessage.postValue(ResourceUtils.getString(R.string.error_incorrect_account))
                    }

                    "2" -> {
                        viewModel.loginState.postValue(LoginViewModel.LoginState.LOGIN_ERROR)
                        viewModel.toastMessage.postValue(ResourceUtils.getString(R.string.error_incorrect_password))
                    }

                    else -> {
                        viewModel.loginState.postValue(LoginViewModel.LoginState.LOGIN_ERROR)
                        viewModel.toastMessage.postValue(ResourceUtils.getString(R.string.login_failed))
                    }
                }
            }

            override fun error(message: String?, errorCode: Int) {
                // Error code 701 gives LOGIN_FREEZE instead of LOGIN_ERROR; the toast is posted in
                // both cases, using the callback's message when present.
                if (errorCode == 701) {
                    viewModel.loginState.postValue(LoginViewModel.LoginState.LOGIN_FREEZE)
                } else {
                    viewModel.loginState.postValue(LoginViewModel.LoginState.LOGIN_ERROR)
                }
                viewModel.toastMessage.postValue(if (message != null) message else ResourceUtils.getString(R.string.login_failed))
            }
        })
    }
}
