/*
 * Turns login requests into LoginManager calls or an HTTP request and adapts the outcomes back
 * onto a LoginCallback. Account and phone logins use private adapters that wrap AuthData's session
 * id in a LoginResp with errorCode "0" and turn numeric failures into text. Verification codes are
 * requested from UrlConfig.apiAddress, and ObtainCodeCallback maps the JSON reply to onCodeSent or
 * error.
 */
package app.login.remote

import app.contacts.UrlConfig
import app.login2.LoginManager
import app.util.JsonUtil
import app.http.HttpClient
import sky.protocol.codec.ErrorMessages
import app.login.LoginResultCallback
import app.util.AppContext
import com.selmetix.enterprise.R
import com.selmetix.sky.api.data.AuthData
import com.selmetix.wfc.enterprise.login.data.LoginObtainCodeResp
import com.selmetix.wfc.enterprise.login.data.LoginResp
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class LoginDataSource() {

    /**
     * Any negative code gives the reconnect-later string, 1 and 2 share the account/password
     * string, and 701 has its own string. Everything else goes to ErrorMessages, so -1 yields the
     * reconnect text and 3 is looked up there.
     */
    private fun errorMessageFor(i: Int): String = when {
        i < 0 -> AppContext.getString(R.string.ps_reconnect_later_no_network)
        i == 1 || i == 2 -> AppContext.getString(R.string.account_password_error)
        i == 701 -> AppContext.getString(R.string.login_more_error)
        else -> ErrorMessages.getErrorMessage(i)
    }

    /**
     * Handles account/password login via sky.
     *
     * @param username the username
     * @param password the password
     * @param callback the callback
     */
    fun loginWithAccount(
        username: String, password: String, callback: LoginCallback
    ) {
        LoginManager.loginWithAccount(
            username, password, AccountCallbackAdapter(callback,this)
        )
    }

    /**
     * Holds the data source only to reach its private errorMessageFor, so account failures get the
     * local mapping.
     */
    private class AccountCallbackAdapter(
        private val callback: LoginCallback, private val dataSource: LoginDataSource
    ) : LoginResultCallback {
        override fun onSuccess(authData: AuthData?) {
            if (authData != null) {
                // Builds the same success shape as PhoneCallbackAdapter: errorCode "0" with the
                // session id as data.
                val resp = LoginResp()
                resp.errorCode = "0"
                resp.setData(authData.sessionId)
                callback.onLoginSuccess(resp)
            }
        }

        override fun onFailure(errorCode: Int) {
            callback.error(dataSource.errorMessageFor(errorCode), errorCode)
        }
    }

    /**
     * Handles phone + verification code login via sky.
     *
     * @param phoneNum         the phone number
     * @param verificationCode the verification code
     * @param callback         the callback
     */
    fun loginWithPhone(
        phoneNum: String, verificationCode: String, callback: LoginCallback
    ) {
        LoginManager.loginWithPhone(
            phoneNum,
            verificationCode,
            PhoneCallbackAdapter(callback)
        )
    }

    private class PhoneCallbackAdapter(private val callback: LoginCallback) : LoginResultCallback {
        override fun onSuccess(authData: AuthData?) {
            if (authData != null) {
                val resp = LoginResp()
                resp.errorCode = "0"
                resp.setData(authData.sessionId)
                callback.onLoginSuccess(resp)
            }
        }

        /**
         * Phone failures skip errorMessageFor, so a code such as -1 or 2 is looked up in
         * ErrorMessages directly.
         */
        override fun onFailure(errorCode: Int) {
            callback.error(ErrorMessages.getErrorMessage(errorCode), errorCode)
        }
    }

    /**
     * Requests a verification code via API.
     */
    fun requestVerificationCode(
        phoneNum: String, callback: LoginCallback
    ) {
        val baseUrl = UrlConfig.apiAddress
        // If the configured address does not parse, the builder is null and the method returns at
        // the elvis below without calling back.
        val httpUrl = baseUrl.toHttpUrlOrNull()
        val builder = httpUrl?.newBuilder()
        builder?.run {
            addQueryParameter("cmd", "appsendlogincode")
            addQueryParameter("phone", phoneNum)
            addQueryParameter("areaCode", "86")
        }

        val url = builder?.build() ?: return
        val request = Request.Builder().url(url).build()

        HttpClient.getInstance().enqueue(request, ObtainCodeCallback(callback))
    }

    /**
     * Transport, status and parse failures all report error with code 0 and the
     * obtain_id_code_error text.
     */
    private class ObtainCodeCallback(private val callback: LoginCallback) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback.error(AppContext.getString(R.string.obtain_id_code_error), 0)
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            try {
                val data: LoginObtainCodeResp.DataBean?
                val responseCode = response.code
                val responseBody = response.body?.string()

                // Only a 200 status with a non-empty body is parsed; a 200 with an empty body, or
                // any other status, goes to error.
                if (responseCode == 200 && !responseBody.isNullOrEmpty()) {
                    val obtainCodeResp = JsonUtil.fromJson<LoginObtainCodeResp>(responseBody, LoginObtainCodeResp::class.java)
                    data = obtainCodeResp?.data
                    // A parsed reply with no data or no success flag yields onCodeSent(false)
                    // rather than an error.
                    callback.onCodeSent(data?.isIsSucceed?: false)
                } else {
                    callback.error(AppContext.getString(R.string.obtain_id_code_error), 0)
                }
            } catch (e: Exception) {
                // Exceptions from reading the body or parsing the JSON end here, so malformed
                // replies still produce an error callback.
                callback.error(AppContext.getString(R.string.obtain_id_code_error), 0)
            }
        }
    }
}
