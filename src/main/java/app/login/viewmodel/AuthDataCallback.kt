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
            viewModel._loginResult.value = LoginAuthState().apply {
                status = 20
                success = true
                pending = false
                thirdAuthInfo = response.retValue
                sessionToken = response.retValue?.sessionId ?: ""
            }
        } else {
            viewModel._loginResult.value = LoginAuthState().apply {
                status = 20
                success = false
                statusDetail = -1
                message = ""
            }
        }
    }

    override fun onFailure(result: Int) {
        viewModel._loginResult.value = LoginAuthState().apply {
            status = 20
            success = false
            statusDetail = result
            message = LoginApi.helper.getErrorMessage(3, result)
        }
    }
}
