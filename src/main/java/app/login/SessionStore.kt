/*
 * Holds the in-memory login state (user id, token, session id, auth data and the login info reused
 * by silent logins) and mirrors auth data into LiteCache under one key. saveAuthData is the main
 * entry. It stores the data, copies its token and user id, writes it as JSON, pushes its session
 * id into the server config and reselects the site, then refreshes server addresses from the node
 * list. updateLoginMeta decides which login info is kept. Once a token exists, it swaps type 1 or
 * 2 info for a type-3 one built from that token. clear resets every field and deletes the cache
 * entry, but leaves the companion's cachedToken alone.
 */
package app.login

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.selmetix.init.config.SkyServerBlock
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.data.AuthData
import com.selmetix.util.LiteCache
import h.k.t.l0.visa.VisaInfo
import h.k.t.l0.visa.VisaManager
import app.net.ServerListManager
import app.sky.site.SiteManager
import app.sky.site.SkyServerManager
import java.util.UUID

/**
 * Session 和 Token 的缓存管理器
 */
class SessionStore {

    /**
     * -1 means no user; it changes only through setUserSession and clear.
     */
    var userId: Int = -1
        private set
    var sessionId: String? = null
        private set
    var token: String? = null
        private set
    /**
     * Publicly writable, unlike the other fields.
     */
    var authData: AuthData? = null
    /**
     * Login info reused by silent logins; null after clear or updateLoginMeta(null).
     */
    var loginMeta: VisaManager? = null
        private set

    /**
     * Reads authData rather than userId, so the two can differ after setUserSession; -1 when
     * authData is null.
     */
    val authUserId: Int
        get() = authData?.UserID ?: -1

    /**
     * Clears only the field; the session already written into a SkyServerBlock by setSessionId
     * stays there.
     */
    fun clearSessionId() {
        sessionId = null
    }

    fun hasSessionId(): Boolean = sessionId != null

    fun clear() {
        userId = -1
        token = null
        clearSessionId()
        loginMeta = null
        authData = null
        LiteCache.deleteCache("login_auth_data")
    }

    fun setUserSession(token: String?, userId: Int) {
        this.token = token
        this.userId = userId
    }

    fun updateLoginMeta(meta: VisaManager?) {
        if (meta == null) {
            loginMeta = null
            return
        }
        // 类型为 2、1 且已有 token 时，改用 token（类型 3）登录信息
        if (arrayOf(2, 1).contains(meta.current.type) && token != null) {
            // The built VisaManager replaces meta entirely. For example, token "t1" and userId 42
            // give type 3 with holderName "t1" and expiryDate "42". Other types, or no token yet,
            // keep meta as passed.
            val builder = VisaManager()
            builder.applyVisaInfo { base: VisaInfo ->
                base.type = 3
                base.holderName = token!!
                base.expiryDate = userId.toString() + ""
            }
            loginMeta = builder
        } else {
            loginMeta = meta
        }
    }

    /**
     * With null data only authData is cleared; token, userId and sessionId keep their old values
     * and nothing is persisted or deleted.
     */
    fun saveAuthData(data: AuthData?, config: SkyServerBlock?) {
        authData = data
        if (data != null) {
            SkyProcessor.getInstance().parseOtherInfo(data)
            setUserSession(data.token, data.UserID)
            // Persists the whole object as JSON under the same key that clear deletes.
            saveAuthCache(JSON.toJSONString(data))
            setSessionId(data.sessionId, config)
            updateServerNodes(data, config)
        }
    }

    /**
     * With a null config only the field changes. Otherwise the config also gets the session and
     * the site is reselected from it, even when sessionId is null.
     */
    fun setSessionId(sessionId: String?, config: SkyServerBlock?) {
        this.sessionId = sessionId
        if (config != null) {
            config.setSession(sessionId)
            SiteManager.selectSite(config)
        }
    }

    fun acceptByte(value: Byte) {}

    companion object CacheHelper {

        /**
         * Last value from generateSessionId; the manager's getSessionId returns it once set, so
         * only its first call generates one.
         */
        var cachedToken: String? = null

        @JvmStatic
        fun readAuthCache(): String? {
            return LiteCache.getCache("login_auth_data")
        }

        /**
         * Each call creates a new random UUID and overwrites cachedToken.
         */
        fun generateSessionId(): String {
            val token = UUID.randomUUID().toString()
            cachedToken = token
            return token
        }

        @JvmStatic
        fun saveAuthCache(data: String?) {
            LiteCache.saveCache("login_auth_data", data)
        }

        /**
         * Walks every node, normalizes its address, registers it by name, and for the two named
         * pools parses and saves a dedicated server list. It then reports the speed-pool address
         * and saves. An exception is only printed, and it skips the remaining nodes and both final
         * calls.
         */
        fun updateServerNodes(data: AuthData?, config: SkyServerBlock?) {
            try {
                if (config == null || data == null || data.ServerNodes == null || data.ServerNodes.size <= 0) {
                    return
                }
                var newAddr: String? = null
                for (node in data.ServerNodes) {
                    val port = node.Port
                    var addr = node.Address
                    if (addr.contains(".")) {
                        if (!node.Address.contains(":") && port != 0) {
                            addr += ":$port"
                        }
                    } else {
                        addr += ":$port"
                    }
                    // If several nodes match, the last one wins; newAddr stays null when none
                    // match.
                    if (ServerListManager.speedPoolName.equals(node.ServerName, true)) {
                        newAddr = addr
                    }
                    if (!TextUtils.isEmpty(addr)) {
                        ServerListManager.getInstance().updateServer(node.ServerName, addr)
                    }
                    if (ServerListManager.skyPoolMobileName
                            .equals(node.ServerName, true)
                    ) {
                        // Parsing uses the raw Address and Port, not the normalized addr.
                        val servers = SkyServerManager.parseServersWithFlag(
                            node.Address, node.Port, config
                        )
                        if (servers != null) {
                            SkyServerManager.savePoolList(
                                config.isIpv6(), servers
                            )
                        }
                    } else {
                        if (ServerListManager.skyServerOutseaName
                                .equals(node.ServerName, true)
                        ) {
                            val servers = SkyServerManager.parseOutSeaServers(
                                node.Address, node.Port
                            )
                            if (servers != null) {
                                SkyServerManager.saveOutSeaList(
                                    config.isIpv6(), servers
                                )
                            }
                        }
                    }
                }
                ServerListManager.getInstance().checkSpeedPoolChanged(newAddr)
                ServerListManager.getInstance().saveCachedServers()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }
}
