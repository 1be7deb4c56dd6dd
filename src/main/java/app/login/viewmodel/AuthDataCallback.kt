/*
 * Turns a third-party login result into a LoginAuthState posted to the view model's loginResult,
 * always with status 20. On success the auth info and session id come from the ThirdResponse given
 * at construction, not from the AuthData.
 */
package app.login.viewmodel

import com.selmetix.sky.api.data.AuthData
import com.selmetix.sky.loginhelper.data.wx.ThirdResponse
import app.login.LoginResultCallback
import app.login.session.LoginApi
import app.login.state.LoginAuthState

class AuthDataCallback(
    private val viewModel: LoginViewModel,
    private val response: ThirdResponse
) : LoginResultCallback {
    override fun onSuccess(result: AuthData?) {
        if (result != null) {
            viewModel.loginResult.postValue(LoginAuthState().apply {
                status = 20
                isSuccess = true
                isPending = false
                thirdAuthInfo = response.getRetValue()
                // Missing auth info gives an empty session token, not null.
                sessionToken = response.getRetValue()?.sessionId ?: ""
            })
        } else {
            // A null result counts as failure with detail -1 and an empty message.
            viewModel.loginResult.postValue(LoginAuthState().apply {
                status = 20
                isSuccess = false
                statusDetail = -1
                message = ""
            })
        }
    }

    override fun onFailure(result: Int) {
        viewModel.loginResult.postValue(LoginAuthState().apply {
            status = 20
            isSuccess = false
            statusDetail = result
            message = LoginApi.getErrorTextFor(3, result)
        })
    }
}
