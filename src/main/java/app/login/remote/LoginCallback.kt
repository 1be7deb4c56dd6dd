/*
 * Receives login results, mapped error messages and verification-code send outcomes.
 */
package app.login.remote

import com.selmetix.wfc.enterprise.login.data.LoginResp

interface LoginCallback {
    fun onLoginSuccess(data: LoginResp?)
    fun error(message: String?, errorCode: Int)
    fun onCodeSent(sent: Boolean)
}
