/*
 * Declares the login, registration-check, SMS and password-reset calls as one interface. Each call
 * reports back through a LoginResultCallback or a typed IRequestCall, and either may be null. The
 * LoginApiHelper companion routes every static helper to the SkyLoginManager object, which also
 * serves as the interface's implementation. It covers session restore, clearing, logout, listener
 * setup and error-text lookup.
 */
package app.login.session

import app.login.LoginResultCallback
import com.selmetix.sky.loginhelper.data.AccountExistResponse
import com.selmetix.sky.loginhelper.data.BaseResponse
import com.selmetix.sky.loginhelper.data.CheckVerifyCodeResponse
import com.selmetix.sky.loginhelper.data.MobileVerifyModel
import com.selmetix.sky.loginhelper.data.ResetPwdRequest
import com.selmetix.sky.loginhelper.data.ResetPwdSmsMessage
import com.selmetix.sky.loginhelper.data.ResetPwdVerifyRequest
import com.selmetix.sky.loginhelper.data.SendSMSMessage
import com.selmetix.sky.loginhelper.data.SmsMessage28236
import com.selmetix.sky.loginhelper.data.wx.ThirdResponse
import com.selmetix.sky.loginhelper.data.wx.WxBindingRequest
import com.selmetix.sky.protocol.processor.IRequestCall

interface LoginApi {
    fun loginByAccount(
        account: String,
        passwordMd5: String,
        session: String,
        otherParamMap: Map<String, String>,
        callback: LoginResultCallback?
    )

    fun loginByMobile(
        mobile: String,
        passwordMd5: String,
        session: String,
        otherParamMap: Map<String, String>,
        callback: LoginResultCallback?
    )

    fun loginByEmail(
        email: String,
        passwordMd5: String,
        session: String,
        otherParamMap: Map<String, String>,
        callback: LoginResultCallback?
    )

    /**
     * This overload takes an existing session id instead of credentials, so it can resume a stored
     * session.
     */
    fun loginWithSession(
        session: String, otherParamMap: Map<String, String>,
        callback: LoginResultCallback?
    )

    /**
     * `type` is nullable, so callers may omit it.
     */
    fun checkAccountExist(
        account: String, type: String?,
        call: IRequestCall<AccountExistResponse>?
    )

    fun sendSmsCode(smsMessage28236: SmsMessage28236, call: IRequestCall<Short>?)

    fun thirdPartyLogin(
        platform: String,
        token: String,
        call: IRequestCall<ThirdResponse>?
    )

    fun sendResetPwdSms(
        smsMessage28236: ResetPwdSmsMessage,
        call: IRequestCall<BaseResponse>?
    )

    fun checkResetPwdVerifyCode(
        request: ResetPwdVerifyRequest,
        call: IRequestCall<CheckVerifyCodeResponse>?
    )

    fun checkMobileVerify(
        mobile: String, code: String,
        call: IRequestCall<MobileVerifyModel>?
    )

    fun resetPassword(
        request: ResetPwdRequest,
        call: IRequestCall<BaseResponse>?
    )

    fun sendSms(
        m: SendSMSMessage,
        call: IRequestCall<Short>?
    )

    fun bindWechat(
        request: WxBindingRequest,
        call: IRequestCall<ThirdResponse>?
    )

    companion object LoginApiHelper {
        // Returns the same SkyLoginManager object on every read, so all callers share one login
        // state.
        val api: LoginApi
            get() = SkyLoginManager


        // The callback is handed to SkyLoginManager.autoLogin, so registering it also starts an
        // auto-login attempt.
        fun registerCallback(callback: ResultCallback<String>?) {
            SkyLoginManager.autoLogin(
                callback
            )
        }

        fun release() {
            // Clears the stored session without calling logout; resetState is the helper that
            // calls logout.
            SkyLoginManager.clearSession()
        }

        fun getErrorText(
            code: Int
        ): String {
            // Passes -1 as the type, so the text comes from the same lookup that getErrorTextFor
            // uses, with no specific type.
            return SkyLoginManager.getLoginErrorMessage(-1, code)
        }

        fun getErrorTextFor(type: Int, code: Int): String {
            return SkyLoginManager.getLoginErrorMessage(type, code)
        }

        fun getErrorMessage(code: Int): String {
            // Uses the auth-error table, which is separate from the login-error lookup used by the
            // two helpers above.
            return SkyLoginManager.getAuthErrorMessage(code)
        }

        fun resetState() {
            SkyLoginManager.logout()
        }

        fun setSessionListener(
            listener: SessionCallback?
        ) {
            SkyLoginManager.setListener(
                listener
            )
        }
    }
}
