/*
 * Receives a login outcome: a parsed response, or a message with a code.
 */
package com.selmetix.wfc.enterprise.login.data

interface ILoginCallback {
    fun loginCallBack(loginResp: LoginResp?)
    fun error(msg: String, errorCode: Int)
}
