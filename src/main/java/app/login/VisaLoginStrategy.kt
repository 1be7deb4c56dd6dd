package app.login

import com.blankj.utilcode.util.NetworkUtils
import com.selmetix.init.config.SkyServerBlock
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.login.plug.SkyPluginSet
import sky.login.listener.LoginStrategy
import sky.client.SkyClient
import sky.protocol.codec.ErrorMessages
import app.sky.site.SiteManager
import h.k.t.l0.visa.VisaManager

/**
 * Visa 登录策略。
 *
 * 处理三种场景：
 * - 账号登录：依次尝试可用站点，登录成功后按需交由插件继续流程。
 * - 已有缓存 session：用缓存 session 快速登录，返回正数时校验 session 是否仍然有效。
 * - 自动登录：按缓存登录信息的状态选择 [accountLogin] 或 [loginWithCachedAccount]。
 */
class VisaLoginStrategy(
    private val loginCache: SessionStore,
    private val loginWrapper: LoginWrapper
) : LoginStrategy {

    // ── 常量 ─────────────────────────────────────────────────────────────────

    private companion object {
        /** 缓存 session 登录的最大尝试次数 */
        const val MAX_ACCOUNT_LOGIN_RETRIES = 3
        const val ERROR_SESSION_BLOCKED      = 100020  // 被踢出
        const val ERROR_DEVICE_UNVERIFIED    = 100008
        const val ERROR_SERVER_ROLLBACK      = -100009
    }

    // ── LoginStrategy 实现 ────────────────────────────────────────────────────

    /**
     * 缓存 session 快速登录。
     *
     * 用本地缓存的 session 登录；登录返回正数时校验 session 是否仍然有效。
     *
     * @return 登录码，-1 表示无缓存 session 或找不到对应站点。
     */
    override fun sessionLogin(client: SkyClient): Int {
        SkyLogTrace.enter("autoSessionLogin", 0)

        var loginResult = -1

        val sessionId = loginCache.sessionId
        if (sessionId != null) {
            val serverBlock = SiteManager.findServerBySession(sessionId) ?: return -1

            // 构造 session 登录信息，沿用缓存登录信息的 visible/enabled 状态
            val fastLoginInfo = VisaManager().apply {
                applyFlag { it.apply {
                    code    = sessionId
                    visible = loginCache.loginMeta?.current?.visible ?: true
                    enabled = loginCache.loginMeta?.current?.enabled ?: true
                } }
            }

            client.sessionId  = sessionId
            client.authData    = loginCache.authData
            client.serverBlock = serverBlock

            for (attempt in 0 until MAX_ACCOUNT_LOGIN_RETRIES) {
                loginResult = loginWrapper.accountLogin(client, fastLoginInfo.current)
                if (loginResult == 0) {
                    loginCache.acceptByte(client.cryptoKey)
                    break
                }
                if (loginResult > 0) {
                    val invalidResult = validateSession(client, sessionId)
                    loginResult = invalidResult
                    SkyLogTrace.log(
                        "session 不可用, code=$invalidResult, " +
                            if (invalidResult == ERROR_SESSION_BLOCKED) "被踢出" else "session失效"
                    )
                    break
                }
                if (!isNetworkAvailable()) {
                    SkyLogTrace.log("网络不可用")
                    loginResult = -2
                    break
                }
            }
        } else {
            SkyLogTrace.log("缓存Session已不在")
        }

        SkyLogTrace.leaveTrace("autoSessionLogin", 0)
        return loginResult
    }

    override fun accountLogin(client: SkyClient, loginMeta: VisaManager): Int {
        SkyLogTrace.enter("VisaLogin-safeLogin", 0)

        var loginResult = -1

        val serverList = SiteManager.getServerList()
        while (loginResult == -1 && serverList.isNotEmpty()) {
            val serverBlock = serverList.removeAt(0)
            client.serverBlock = serverBlock

            if (!NetworkUtils.isConnected()) {
                SkyLogTrace.log("网络不可用")
                loginResult = -2
                SkyLogTrace.leaveTrace("VisaLogin-safeLogin", 0)
                return loginResult
            }

            loginResult = loginWrapper.accountLogin(client, loginMeta.current)

            if (loginResult == 0) {
                SessionStore.updateServerNodes(client.authData, client.serverBlock)
                SkyLogTrace.logWithKey("保存数据", "")
                // 站点不满足条件时交由插件继续登录流程
                loginResult = loginViaPlugin(client, serverBlock, loginWrapper, loginMeta)
            }

            if (loginResult == 0 && client.isStopped) {
                SkyLogTrace.log("当前登录被终止\u05b9")
                loginResult = ERROR_SERVER_ROLLBACK
                SkyLogTrace.leaveTrace("VisaLogin-safeLogin", 0)
                return loginResult
            }
        }

        if (loginResult == 0) {
            loginCache.acceptByte(client.cryptoKey)
            loginCache.saveAuthData(client.authData, client.serverBlock)
            client.serverBlock?.let { SiteManager.selectSite(it) }
            SkyLogTrace.log("登录成功")
        } else {
            handleUnverifiedDevice(loginResult, client)
            SkyLogTrace.log("登录失败 code = ${ErrorMessages.getErrorMessage(loginResult)}")
        }

        SkyLogTrace.leaveTrace("VisaLogin-safeLogin", 0)
        return loginResult
    }

    override fun autoLogin(client: SkyClient): Int {
        // 状态为 5 或 3 时直接用缓存登录信息登录，否则改用本地保存的 token
        val loginMeta = loginCache.loginMeta ?: return -1
        return when {
            loginMeta.state != 5 && loginMeta.state != 3 -> loginWithCachedAccount(client)
            else -> accountLogin(client, loginMeta)
        }
    }

    // ── 内部辅助方法 ──────────────────────────────────────────────────────────

    /**
     * 用本地保存的 token 在新建的客户端上执行登录。
     */
    fun loginWithCachedAccount(client: SkyClient): Int {
        val userToken = loginCache.token ?: return -1
        val loginMeta = VisaManager().apply {
            applyVisaInfo { it.apply {
                type       = 3
                expiryDate = "${loginCache.userId}"
                holderName = userToken
            } }
        }
        val newClient = SkyProcessor.getInstance().createSession()
        return accountLogin(newClient, loginMeta)
    }

    /**
     * 目标站点不满足 [SiteManager.containsServer] 时交由插件继续登录流程。
     *
     * @return 登录结果码。
     */
    fun loginViaPlugin(
        client: SkyClient,
        serverBlock: SkyServerBlock,
        wrapper: LoginWrapper,
        loginMeta: VisaManager
    ): Int {
        if (!SiteManager.containsServer(serverBlock)) {
            return SkyPluginSet.getInstance().checkNeedToReconnect(client, wrapper, loginMeta)
        }
        return 0
    }

    /**
     * 处理未验证设备异常。
     *
     * 当登录返回 [ERROR_DEVICE_UNVERIFIED] 时，缓存认证数据并记录当前站点。
     */
    fun handleUnverifiedDevice(loginResult: Int, client: SkyClient) {
        if (loginResult == ERROR_DEVICE_UNVERIFIED) {
            client.authData?.let { loginCache.authData = it }
            client.serverBlock?.let { block ->
                SkyLogTrace.logDirect("未验证设备登录记录当前站点：$block")
                SiteManager.selectSite(block)
            }
        }
    }

    /**
     * 校验 session 是否仍然有效。
     */
    fun validateSession(client: SkyClient, sessionId: String): Int =
        loginWrapper.sessionLogin(client, sessionId)

    /** 检测当前网络是否可用（探测两个地址，3 秒超时）。 */
    fun isNetworkAvailable(): Boolean =
        NetworkUtils.isConnected()
}
