/*
 * Receives a login outcome: success with auth data, or a failure code.
 */
package app.login

import com.selmetix.sky.api.data.AuthData

/**
 * 登录结果回调
 */
interface LoginResultCallback {
    fun onSuccess(auth: AuthData?)
    fun onFailure(code: Int)
}
