/*
 * Mutable holder for the outcome of a login authorization: auth data, success and pending flags,
 * status codes, message, session token and third-party auth info.
 */
package app.login.state

import com.selmetix.sky.api.data.AuthData
import com.selmetix.sky.loginhelper.data.wx.ThirdResponse

class LoginAuthState {
    var authData: AuthData? = null
    var isSuccess = false
    var statusDetail = 0
    var status = 0
    var message = ""

    var isPending = false

    var sessionToken: String = ""

    var thirdAuthInfo: ThirdResponse.ThirdAuthInfo? = null
}
