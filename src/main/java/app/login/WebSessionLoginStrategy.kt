package app.login

import com.blankj.utilcode.util.NetworkUtils
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.login.plug.SkyPluginSet
import sky.login.listener.LoginStrategy
import sky.client.SkyClient
import app.sky.site.SiteManager
import h.k.t.l0.visa.FlagVisaInfo
import h.k.t.l0.visa.VisaManager

/**
 * WebSession 登录策略。
 *
 * 本策略有两个特殊行为：
 *  - [autoLogin] 先尝试 [SkyPluginSet.refreshLoginMeta] 刷新凭证后再登录。
 *  - [accountLogin] 在失败后对 count > 0 的请求刷新凭证后再发起一轮登录。
 */
class WebSessionLoginStrategy(
    private val loginCache: SessionStore,
    private val loginWrapper: LoginWrapper
) : LoginStrategy {

    // ── 常量 ─────────────────────────────────────────────────────────────────

    private companion object {
        const val ERROR_COOPERATION_REFUSED = 100006
    }

    // ── LoginStrategy 实现 ────────────────────────────────────────────────────

    /**
     * 缓存 session 快速登录。
     *
     * 网络不可用时立即返回 -2，无可用站点或无缓存 session 时返回 -1。
     *
     * @return 登录码。
     */
    override fun sessionLogin(client: SkyClient): Int {
        SkyLogTrace.enter("autoSessionLogin", 0)

        if (!NetworkUtils.isConnected()) {
            SkyLogTrace.log("网络不可用")
            SkyLogTrace.leaveTrace("autoSessionLogin", 0)
            return -2
        }

        val serverBlock = SiteManager.getServerBlock() ?: return -1
        val sessionId = loginCache.sessionId ?: run {
            SkyLogTrace.log("缓存Session已不在")
            SkyLogTrace.leaveTrace("autoSessionLogin", 0)
            return -1
        }

        val sessionInfo = VisaManager().apply {
            applyFlag { it.apply {
                flag = true
                code = sessionId
            } }
        }

        client.sessionId  = sessionId
        client.authData    = loginCache.authData
        client.serverBlock = serverBlock

        val loginResult = loginWrapper.accountLogin(client, sessionInfo.current)
        if (loginResult == 0) {
            loginCache.acceptByte(client.cryptoKey)
        }

        SkyLogTrace.leaveTrace("autoSessionLogin", 0)
        return loginResult
    }

    /**
     * 自动登录。
     *
     * 先通过 [SkyPluginSet.refreshLoginMeta] 刷新凭证，刷新成功时 count 置为 1 后再登录。
     * 无缓存凭证时返回 -1，不触发登录请求。
     *
     * @return 登录码。
     */
    override fun autoLogin(client: SkyClient): Int {
        val loginInfo = loginCache.loginMeta ?: return -1

        val refreshedLoginInfo = SkyPluginSet.getInstance().refreshLoginMeta(loginInfo)
        return if (refreshedLoginInfo != null) {
            refreshedLoginInfo.current.count = 1
            accountLogin(client, refreshedLoginInfo)
        } else {
            accountLogin(client, loginInfo)
        }
    }

    /**
     * 根据传入的登录信息依次尝试所有可用服务器。
     *
     * 登录结果含义：
     * - 0：成功，更新认证数据并缓存。
     * - 100006：直接返回。
     * - > 0（其他）：count > 0 时刷新凭证后再试，再试失败返回 -1。
     * - < 0：直接返回。
     *
     * @return 登录码。
     */
    override fun accountLogin(client: SkyClient, loginMeta: VisaManager): Int {
        var loginResult = -1

        val serverList = SiteManager.getServerList()
        val sessionInfo = loginMeta.getCurrentAs(FlagVisaInfo::class.java)
        if (sessionInfo == null) {
            SkyLogTrace.log("WebSessionLogin sessionInfo == null")
            return -1
        }
        sessionInfo.flag = true
        client.sessionId = sessionInfo.code
        loginCache.authData?.sessionId = sessionInfo.code
        client.authData = loginCache.authData

        while (loginResult == -1 && serverList.isNotEmpty()) {
            val serverBlock = serverList.removeAt(0)
            client.serverBlock = serverBlock
            loginResult = loginWrapper.accountLogin(client, loginMeta.current)
            val hostNotChanged = SiteManager.containsServer(serverBlock)
            if (!hostNotChanged) {
                loginResult = SkyPluginSet.getInstance().checkNeedToReconnect(client, loginWrapper, loginMeta)
            }
            if (client.isStopped) {
                SkyLogTrace.log("当前登录被终止\u05b9")
                loginResult = -100009
                SkyLogTrace.leaveTrace("VisaLogin-safeLogin", 0)
                return loginResult
            }
        }

        when {
            loginResult == 0 -> {
                client.authData?.let { data ->
                    data.AccountID = client.sourceUserId
                    data.UserID    = client.sourceUserId
                    if (client.sessionId.isNotEmpty()) {
                        data.sessionId = client.sessionId
                    }
                }
                loginCache.acceptByte(client.cryptoKey)
                loginCache.saveAuthData(client.authData, client.serverBlock)
                client.serverBlock?.let { SiteManager.selectSite(it) }
                SkyLogTrace.log("登录成功")
            }

            loginResult == ERROR_COOPERATION_REFUSED -> {
                // 保留原始返回码
            }

            loginResult > 0 -> {
                if (loginMeta.current.count > 0) {
                    val refreshedLoginMeta = SkyPluginSet.getInstance().refreshLoginMeta(loginMeta)
                    if (refreshedLoginMeta != null) {
                        refreshedLoginMeta.current.count = loginMeta.current.count - 1
                        val newClient = SkyProcessor.getInstance().createSession()
                        val result = accountLogin(newClient, refreshedLoginMeta)
                        loginResult = if (result == 0) result else -1
                    }
                }
            }

            else -> {
                // loginResult < 0 时返回原始错误码
            }
        }

        return loginResult
    }
}
