package app.login

import com.alibaba.fastjson.JSON
import com.selmetix.sky.login.plug.SkyPluginSet
import sky.login.listener.LoginStrategy
import sky.client.SkyClient
import sky.protocol.codec.ErrorMessages
import app.sky.site.SiteManager
import h.k.t.l0.visa.VisaManager

/**
 * 认证登录策略。
 *
 * 处理三种场景：
 * - 账号登录（[accountLogin]）：依次尝试所有可用站点，成功后持久化认证数据的 JSON。
 * - session 快速登录（[sessionLogin]）：用缓存 session 依次尝试可用站点。
 * - 自动登录（[autoLogin]）：用缓存的登录信息执行 [accountLogin]，无缓存时返回 -1。
 */
class AuthLoginStrategy(
    private val loginCache: SessionStore,
    private val loginWrapper: LoginWrapper
) : LoginStrategy {

    override fun sessionLogin(client: SkyClient): Int {
        SkyLogTrace.enter("autoSessionLogin", 0)
        val serverList = SiteManager.getServerList()
        var loginResult = -1

        val sessionId = loginCache.sessionId
        if (sessionId != null) {
            val loginInfo = VisaManager()
            loginInfo.applyFlag { it.apply {
                code    = sessionId
                visible = loginCache.loginMeta?.current?.visible ?: true
                enabled = loginCache.loginMeta?.current?.enabled ?: true
            } }
            client.sessionId = sessionId
            client.authData  = loginCache.authData
            while (loginResult == -1 && serverList.isNotEmpty()) {
                client.serverBlock = serverList.removeAt(0)
                loginResult = loginWrapper.accountLogin(client, loginInfo.current)
            }
            if (loginResult == 0) {
                loginCache.acceptByte(client.cryptoKey)
                client.serverBlock?.let { SiteManager.selectSite(it) }
            }
        } else {
            SkyLogTrace.log("缓存Session已不在")
        }

        SkyLogTrace.leaveTrace("autoSessionLogin", 0)
        return loginResult
    }

    override fun autoLogin(client: SkyClient): Int {
        val loginMeta = loginCache.loginMeta ?: return -1
        return accountLogin(client, loginMeta)
    }

    override fun accountLogin(client: SkyClient, loginMeta: VisaManager): Int {
        SkyLogTrace.enter("WindAuthLogin-safeLogin", 0)

        var loginResult = -1
        val serverList = SiteManager.getServerList()

        while (loginResult == -1 && serverList.isNotEmpty()) {
            val serverBlock = serverList.removeAt(0)
            client.serverBlock = serverBlock
            val result = loginWrapper.accountLogin(client, loginMeta.current)
            loginResult = result
            if (result == 0) {
                SessionStore.updateServerNodes(client.authData, client.serverBlock)
                val hostNotChanged = SiteManager.containsServer(serverBlock)
                if (!hostNotChanged) {
                    loginResult = SkyPluginSet.getInstance().checkNeedToReconnect(client, loginWrapper, loginMeta)
                }
            }
            if (loginResult == 0 && client.isStopped) {
                SkyLogTrace.log("当前登录被终止")
                loginResult = -100009
                return loginResult
            }
        }

        if (loginResult == 0) {
            loginCache.acceptByte(client.cryptoKey)
            loginCache.setSessionId(client.sessionId, client.serverBlock)
            loginCache.saveAuthData(client.authData, client.serverBlock)
            client.serverBlock?.let { SiteManager.selectSite(it) }
            client.authData?.let {
                SessionStore.saveAuthCache(JSON.toJSONString(it))
            }
            SkyLogTrace.log("登录成功")
        } else {
            if (loginResult == 100008) {
                client.authData?.let { loginCache.authData = it }
                client.serverBlock?.let { block ->
                    SkyLogTrace.logDirect("未验证设备登录记录当前站点：$block")
                    SiteManager.selectSite(block)
                }
            }
            SkyLogTrace.log("登录失败 code = ${ErrorMessages.getErrorMessage(loginResult)}")
        }

        SkyLogTrace.leaveTrace("WindAuthLogin-safeLogin", 0)
        return loginResult
    }
}
