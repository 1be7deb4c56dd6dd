/*
 * Runs logins through a LoginStrategy chosen from the login info and tracks logged-out, offline
 * and in-progress state. It reports each result to the listener and an optional callback. login
 * performs an account login and keeps its strategy. autoLogin later tries, in order, an account
 * login from stored info after an offline start, a session login with that strategy, and the
 * strategy's own autoLogin. SessionStore holds the info and session id these silent paths reuse,
 * and logout resets both the flags and that store. login, autoSessionLogin, autoLogin and
 * autoLoginForAppStart bracket their work with SkyLogTrace enter and leave calls.
 */
package app.login

import h.k.t.l0.visa.VisaManager
import com.selmetix.log.log1.Logger
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.data.AuthData
import com.selmetix.sky.login.plug.SkyPluginSet
import sky.client.SkyClient
import sky.login.listener.LoginListener
import sky.login.listener.LoginStrategy

/**
 * Sky 登录管理器，负责登录策略的选择和认证状态管理
 */
class SkyLoginManager(
    private val listener: LoginListener
) {
    private val wrapper = LoginWrapper()
    val sessionStore = SessionStore()

    /**
     * Starts true. Only a zero login result clears it; a positive login result or logout sets it
     * again.
     */
    @Volatile
    var isLoggedOut: Boolean = true
        private set

    /**
     * Set true only by autoLoginForAppStart, when a start-up login fails with a negative code
     * while cached auth data exists. autoLogin reads isOnline with isLoggedOut true as a pending
     * offline login.
     */
    @Volatile
    var isOnline: Boolean = false
        private set
    /**
     * Replaced by each login call, whatever its result, and reused by the session and automatic
     * logins; null until the first login.
     */
    private var currentStrategy: LoginStrategy? = null

    // 登录状态：0 成功，-1 超时，-2 离线，-3 登录中，-4 session 登录中
    private var loginState: Int = -2


    /**
     * The outcome depends on result. 0 clears isLoggedOut and stores the info. A negative result,
     * including an exception that leaves it at -1, keeps the flags and stores the info. A positive
     * result sets isLoggedOut and keeps the info only for 100008, otherwise clearing it.
     */
    @Synchronized
    fun login(session: SkyClient, loginInfo: VisaManager, callback: LoginResultCallback?): Int {
        var result = -1
        SkyLogTrace.enter("safeLogin", 2)
        loginState = -3
        listener.onLoginStart()
        try {
            currentStrategy = createStrategy(loginInfo)
            if (currentStrategy != null) {
                SkyPluginSet.getInstance().notifyBeforeSafeLogin()
                result = currentStrategy!!.accountLogin(session, loginInfo)
                SkyPluginSet.getInstance().notifyAfterSafeLogin(result, session, loginInfo)
                if (result == 0) {
                    SkyProcessor.getInstance().parseOtherInfo(session.getAuthData())
                }
            } else {
                callback?.onFailure(-1)
            }
        } catch (e: Exception) {
            // The exception leaves result at -1, so it takes the negative branch below.
            e.printStackTrace()
            SkyLogTrace.log("safeLogin >>> error ${e.stackTraceToString()}")
        }

        if (result == 0) {
            isLoggedOut = false
            isOnline = false
            loginState = 0
            // updateLoginMeta reads the store's token at this point, so if the strategy saved one,
            // type 1 or 2 info is replaced by token info.
            sessionStore.updateLoginMeta(loginInfo)
        } else if (result < 0) {
            SkyLogTrace.log("safeLogin >>> 登录失败$result")
            loginState = -1
            sessionStore.updateLoginMeta(loginInfo)
        } else {
            SkyLogTrace.log("safeLogin >>> 登录失败$result")
            isLoggedOut = true
            isOnline = false
            loginState = -2
            if (result == 100008) {
                sessionStore.updateLoginMeta(loginInfo)
            } else {
                sessionStore.updateLoginMeta(null)
            }
        }
        // Runs on every path. A zero result with null auth data makes notifyResult throw.
        notifyResult(result, true, loginInfo, session.getAuthData(), callback)
        SkyLogTrace.leaveTrace("safeLogin", 2)
        return result
    }


    /**
     * Unlike login and autoLogin it is not synchronized. It never changes isLoggedOut or the
     * stored info; it only sets loginState and notifies with the stored info.
     */
    fun autoLoginAfterOnce(session: SkyClient): Int {
        //只有已经登录成功过的，才可以执行此方法
        if (isLoggedOut) {
            // Returns without notifying the listener or callback.
            return -1
        }
        loginState = -3
        listener.onLoginStart()
        var result = -1
        try {
            if (currentStrategy != null) {
                result = currentStrategy!!.autoLogin(session)
            }
        } catch (e: Exception) {
            SkyLogTrace.log("autoSafeLoginAfterOnce ${e.message}")
        }
        if (result == 0) {
            loginState = 0
        } else if (isLoggedOut) {
            loginState = -2
        } else {
            loginState = -1
        }
        notifyResult(result, false, sessionStore.loginMeta, session.getAuthData(), null)
        return result
    }


    /**
     * The level-4 trace wraps login's level-2 one, so login's enter and leave only add lines and
     * this method's leave ends the trace.
     */
    fun autoLoginForAppStart(
        loginInfo: VisaManager, session: SkyClient, callback: LoginResultCallback?
    ): Int {
        SkyLogTrace.enter("启动时后台自动登录autoLoginForAppStart", 4)
        val result = login(session, loginInfo, callback)
        // A negative result does not change isLoggedOut, so if it was still true, isOnline now
        // makes autoLogin retry the account login with this info.
        if (result < 0 && sessionStore.authData != null) {
            isOnline = true
            SkyLogTrace.log("未登录成功，设置离线登录状态, 等待网络连接")
            sessionStore.updateLoginMeta(loginInfo)
        }
        SkyLogTrace.leaveTrace("启动时后台自动登录autoLoginForAppStart", 4)
        return result
    }

    /**
     * Checks run in order, so isLegacy wins over isFlagType; legacy and visa-info logins both get
     * VisaLoginStrategy, and everything else gets AuthLoginStrategy.
     */
    private fun createStrategy(loginInfo: VisaManager): LoginStrategy {
        return when {
            loginInfo.isLegacy -> VisaLoginStrategy(sessionStore, wrapper)
            loginInfo.isFlagType -> WebSessionLoginStrategy(sessionStore, wrapper)
            loginInfo.isVisaInfo -> VisaLoginStrategy(sessionStore, wrapper)
            else -> AuthLoginStrategy(sessionStore, wrapper)
        }
    }

    fun createClient(): SkyClient {
        return SkyProcessor.getInstance().createSession()
    }


    /**
     * Generates once and then returns the same companion value for every manager; logout does not
     * reset it.
     */
    fun getSessionId(): String {
        return SessionStore.cachedToken ?: SessionStore.generateSessionId()
    }

    @Synchronized
    fun autoLogin(): Int {
        // Returns -1 before any trace when logged out and not marked offline.
        if (isLoggedOut && !isOnline) {
            return -1
        }
        SkyLogTrace.enter("后台静默登录autoLogin", 4)
        // With null stored info this branch falls through; the final autoLoginAfterOnce then
        // returns -1 because isLoggedOut is still true.
        if (isOnline && isLoggedOut) {
            if (sessionStore.loginMeta != null) {
                SkyLogTrace.log("后台静默登录: 由离线登录后触发账号登录")
                val pushClient = createClient()
                val info = sessionStore.loginMeta
                val result = login(pushClient, info!!, null)
                SkyLogTrace.log("静默登录结果: ${result == 0}")
                SkyLogTrace.leaveTrace("后台静默登录autoLogin", 4)
                return result
            }
        }

        // Results -2, 100020 and 0 end here; any other session result falls through to the
        // strategy's automatic login on a fresh client.
        if (sessionStore.hasSessionId()) {
            val pushClient = createClient()
            val sessionResult = autoSessionLogin(pushClient)
            if (sessionResult == -2) {
                SkyLogTrace.log("静默登录结果: false")
                SkyLogTrace.leaveTrace("后台静默登录autoLogin", 4)
                return sessionResult
            }
            if (sessionResult == 100020) {
                SkyLogTrace.log("静默登录结果: false, session 为被踢出状态")
                SkyLogTrace.leaveTrace("后台静默登录autoLogin", 4)
                return 100020
            }
            if (sessionResult == 0) {
                SkyLogTrace.log("静默登录结果: true")
                SkyLogTrace.leaveTrace("后台静默登录autoLogin", 4)
                return 0
            }
        }
        SkyLogTrace.log("后台静默登录: session登录失败后触发账号登录")
        val pushClient = createClient()
        val loginResult = autoLoginAfterOnce(pushClient)
        SkyLogTrace.log("静默登录结果: ${loginResult == 0}")
        SkyLogTrace.leaveTrace("后台静默登录autoLogin", 4)
        return loginResult
    }

    /**
     * Any non-zero result sets loginState to -1 without touching isLoggedOut or isOnline. With no
     * strategy it returns -1 and still notifies the listener.
     */
    fun autoSessionLogin(session: SkyClient): Int {
        SkyLogTrace.enter("SkyLogin-autoSessionLogin", 2)
        loginState = -4
        listener.onLoginStart()
        val result = if (currentStrategy != null) currentStrategy!!.sessionLogin(session) else -1
        loginState = if (result == 0) 0 else -1
        notifyResult(result, false, sessionStore.loginMeta, session.getAuthData(), null)
        SkyLogTrace.leaveTrace("SkyLogin-autoSessionLogin", 2)
        return result
    }

    /**
     * The callback is told before the listener; isVisaLogin is true only when called from login.
     */
    private fun notifyResult(
        result: Int,
        isVisaLogin: Boolean,
        loginInfo: VisaManager?,
        auth: AuthData?,
        callback: LoginResultCallback?
    ) {
        if (result == 0) {
            callback?.onSuccess(auth)
            listener.onLoginSuccess(isVisaLogin, auth!!, loginInfo)

        } else {
            callback?.onFailure(result)
            listener.onLoginFailed(isVisaLogin, result, loginInfo)
        }

    }

    fun isOfflineOrNotLogin(): Boolean {
        return isLoggedOut && !isOnline
    }

    /**
     * Always the exact negation of isOfflineOrNotLogin.
     */
    fun isLoginOrOffline(): Boolean {
        return !isLoggedOut || isOnline
    }

    /**
     * True only while login or autoLoginAfterOnce is running its strategy; a session login uses
     * its own state and is not counted.
     */
    fun isLoggingIn(): Boolean {
        return loginState == -3
    }

    /**
     * Clears the store, including the persisted auth cache, but keeps currentStrategy; a later
     * autoLogin returns -1 because of the flags set here.
     */
    fun logout() {
        isOnline = false
        isLoggedOut = true
        loginState = -2
        sessionStore.clear()
        Logger.getInstance().logInfo("sky_connect", " >>> 登出")
    }
}
