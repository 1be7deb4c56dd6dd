/*
 * Exposes session and account values, taking them from the first loaded IWebShellInterface
 * implementation when one exists and otherwise falling back to shell configuration, empty strings,
 * null or false. The three status keys are built by prefixing a fixed suffix with the current
 * account id.
 */
package app.webview.ids

import app.startup.ServiceLoader
import com.selmetix.shell.ShellInit
import com.selmetix.sky.SkyProcessor

object WebShellHelper {

    /**
     * Resolved once, when the object is first used; it is null when no implementation is
     * registered, which sends every delegating getter to its fallback.
     */
    private val service: IWebShellInterface? =
        ServiceLoader.loadServiceList(IWebShellInterface::class.java).firstOrNull()

    /**
     * 获取会话缓存键，优先使用服务中的值，否则由shell配置生成
     */
    @JvmStatic
    fun getSessionCacheKey(): String {
        val config = ShellInit.getConfig()
        // A null cache key from a present service also leads to the key built from the config's
        // name, unit and path.
        return service?.getCacheKey() ?: "wft wstock_" + config.name + "_" + config.unit + "_" + config.path
    }

    /**
     * 获取与账号关联的键名
     */
    @JvmStatic
    fun getOpenStatusKey() = SkyProcessor.getInstance().accountId.toString() + "OPEN_STATUS"

    /**
     * 获取与账号关联的键名
     */
    @JvmStatic
    fun getAuthStatusKey() = SkyProcessor.getInstance().accountId.toString() + "AUTH_STATUS"

    /**
     * 获取与账号关联的键名
     */
    @JvmStatic
    fun getSessionIdKey() = SkyProcessor.getInstance().accountId.toString() + "WIND_JJ_SESSION_ID"

    /**
     * 获取用户信息
     */
    @JvmStatic
    fun getServiceToken(): String {
        return service?.getToken().orEmpty()
    }

    /**
     * 获取用户信息
     */
    @JvmStatic
    fun getUserId(): String? {
        return service?.getUserId()
    }

    /**
     * 获取用户信息
     */
    @JvmStatic
    fun getAccountNameOrNull(): String? {
        return service?.getAccountName()
    }

    /**
     * 获取登录状态
     */
    @JvmStatic
    fun isServiceLoggedIn(): Boolean {
        return service?.isLoggedIn() ?: false
    }
}
