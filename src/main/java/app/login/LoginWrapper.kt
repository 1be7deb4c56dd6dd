/*
 * Each call builds a new LoginToWrapper, delegates the session or account login to it, and returns
 * its integer result unchanged.
 */
package app.login

import sky.client.SkyClient
import h.k.t.l0.visa.VisaBase
import com.selmetix.toc.LoginToWrapper

/**
 * 登录包装器，处理 Session 登录和账号登录
 */
class LoginWrapper {

    fun sessionLogin(pushClient: SkyClient, sessionId: String): Int {
        return LoginToWrapper().updateSession(pushClient, sessionId)
    }

    fun accountLogin(pushClient: SkyClient, loginInfo: VisaBase): Int {
        return LoginToWrapper().login(pushClient, loginInfo)
    }
}
