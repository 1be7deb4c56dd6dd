/*
 * Keeps the saved auto-login credentials both in memory and in LiteCache under one key, and loads
 * them from the cache the first time they are read. Each save method builds a new LoginInfo,
 * writes its JSON to the cache and then replaces the copy in memory, so the two match after a
 * save. clearSession leaves an empty LoginInfo in memory and deletes the cached entry.
 */
package app.login.session

import com.selmetix.sky.loginhelper.data.wx.ThirdResponse
import com.selmetix.util.LiteCache

object AutoLoginManager {
    private var sessionInfo: LoginInfo? = null
    var thirdAuthInfo: ThirdResponse.ThirdAuthInfo? = null
    val session: LoginInfo
        get() {
            var loginInfo = sessionInfo
            if (loginInfo == null) {
                // The cache is read only while the in-memory copy is null, so later reads reuse
                // whatever this first load produced.
                loginInfo = LoginInfo.fromJson(LiteCache.getCache("AUTO_LOGIN_INFO_KEY"))
                sessionInfo = loginInfo
            }
            return sessionInfo!!
        }

    fun clearSession() {
        // An empty LoginInfo is kept rather than null, so the getter does not reload the cache
        // entry being deleted on the next line.
        sessionInfo = LoginInfo()
        LiteCache.deleteCache("AUTO_LOGIN_INFO_KEY")
    }

    fun saveAccountLogin(
        account: String,
        passwordMd5: String,
        session: String,
        otherParamMap: Map<String, String>
    ) {
        val loginInfo = LoginInfo()
        loginInfo.loginName = account
        loginInfo.pwdMd5 = passwordMd5
        loginInfo.sessionId = session
        // Account logins are always stored with type 5, while saveTokenLogin stores the type its
        // caller passes in.
        loginInfo.loginType = 5
        loginInfo.addOthers(otherParamMap)
        LiteCache.saveCache("AUTO_LOGIN_INFO_KEY", LoginInfo.toJson(loginInfo))
        sessionInfo = loginInfo
    }

    fun saveTokenLogin(
        loginType: Int,
        token: String,
        userID: String,
        session: String,
        otherParamMap: Map<String, String> = HashMap<String, String>()
    ) {
        val loginInfo = LoginInfo()
        loginInfo.authToken = token
        loginInfo.authUserId = userID
        loginInfo.loginType = loginType
        loginInfo.sessionId = session
        loginInfo.addOthers(otherParamMap)
        LiteCache.saveCache("AUTO_LOGIN_INFO_KEY", LoginInfo.toJson(loginInfo))
        sessionInfo = loginInfo
    }
}
