/*
 * Adapts the HTTP string result of the password-strength check into a BaseResponse for the
 * caller's IRequestCall. Network failures become code -999 with the localized connection-failed
 * text; bodies go through PasswordChecker.parseResponse, which falls back to the same pair.
 */
package app.login.viewmodel

import com.selmetix.sky.loginhelper.data.BaseResponse
import com.selmetix.sky.protocol.processor.IRequestCall
import app.http.HttpCallback.StringCallback
import app.login.click.LoginLogger
import app.login.status.LoginLanguage
import app.net.StringResourceIds
import okhttp3.Call

class PasswordCheckCallback(private val callback: IRequestCall<BaseResponse>) : StringCallback() {

    /**
     * The exception itself is not passed on; the caller only sees the fixed code and message.
     */
    override fun onFailure(call: Call?, e: Exception?) {
        val baseResponse = BaseResponse().apply {
            code = -999
            message = LoginLanguage.getResString(StringResourceIds.network_connection_failed)
        }
        callback.call(baseResponse)
    }

    override fun onSuccess(response: String?) {
        LoginLogger.logInfo("checkPasswordStrength: response=$response")
        val parsed = PasswordChecker.parseResponse(response)
        val baseResponse = BaseResponse().apply {
            code = parsed.first
            message = parsed.second
        }
        callback.call(baseResponse)
    }
}
