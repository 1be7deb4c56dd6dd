/*
 * Holds the SKY module's process-wide state and sets it up once through init. Init stores the
 * context and request config, restores a cached auth record into SkyProcessor and starts the login
 * NDK task. It also registers a kick-out listener with NetworkManager and a header provider with
 * HttpClient. That provider uses shouldAttachSession to decide by host whether buildSessionHeaders
 * adds the session id. Members that read the lateinit context or config need init to have run
 * first.
 */
package com.selmetix.sky.api

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import app.bridge.AppContext
import app.diag.DiagState
import app.diag2.NativeGuard
import app.startup.BaseWorker
import app.startup.StartupScheduler
import app.trace.log.LogCacheManager
import app.log.LogHelper
import app.net.NetLogger
import app.net.NetworkManager
import app.net.ServerListManager
import sky.client.ResultCallback
import sky.client.SkyRequestInfo
import h.k.t.g0.flags.ReadyState
import app.sky.listener.SkyStatusListener
import app.login.SessionStore
import app.core.sky.login.ndk.LoginNdkHelper
import app.sky.site.SiteManager
import app.login.subscribe.LoginStatusSubscriber
import app.util.JsonUtil
import app.http.HeaderProvider
import app.http.HttpClient
import app.device.StringHelper
import com.selmetix.log.log1.Logger
import com.selmetix.safe.SkyClientWrapper
import com.selmetix.sky.ISkyLogger
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.data.AuthData

/**
 * Sky模块的api接口类
 */

@SuppressLint("StaticFieldLeak")
object SkyInitApi {
    private var logger: ISkyLogger? = null

    // 未设置 logger 时使用接口默认实现
    @JvmStatic
    fun getLogger(): ISkyLogger {
        // Falls back to an object that uses only ISkyLogger's default methods; it is kept, so
        // later calls return the same instance until setLogger replaces it.
        if (logger == null) {
            logger = object : ISkyLogger {}
        }
        return logger!!
    }

    /**
     * Reading context or config before init assigns them throws
     * UninitializedPropertyAccessException, so isMessageDebugger fails until then.
     */
    @JvmStatic
    lateinit var context: Context

    @JvmStatic
    lateinit var config: SkyRequestInfo

    var isInitialized = false
        private set

    /**
     * Set only in init when the MD5 switch is on; it decides whether headerCallback may add
     * headers.
     */
    private var sessionEnabled = false
    private var headerCallback: ResultCallback? = null

    @JvmStatic
    fun isConnected(): Boolean {
        return AppContext.isEnabled()
    }

    // 调试开关（与 isConnected 相同）
    @JvmStatic
    fun isDebugMode(): Boolean = isConnected()

    // 报文调试：应答写入模拟数据文件
    @JvmStatic
    fun isMessageDebugger(): Boolean = config.isLogEnabled()

    @JvmStatic
    fun setLogger(logger: ISkyLogger) {
        this.logger = logger
    }

    fun addSkyListener(listener: SkyStatusListener) {
        NetworkManager.getInstance().registerListener(listener)
    }

    fun buildSessionHeaders(url: String): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        if (sessionEnabled) {
            headerCallback?.onResult(headers, url)
        }
        val sessionId = SkyProcessor.getInstance().sessionId
        // Written after the callback so these two keys hold the session id; a null id becomes the
        // text "null" through the string template.
        headers[StringHelper.getSessionIdKeyAlt()] = "$sessionId"
        headers[StringHelper.getSessionIdKey()] = "$sessionId"
        return headers
    }

    fun init(context: Context, config: SkyRequestInfo) {
        if (isInitialized) return
        // The flag is set before any setup step, so a second call returns at once even if the
        // first one stopped partway.
        isInitialized = true
        this.context = context
        this.config = config
        NativeGuard.onIdle()
        DiagState.debugEnabled = isConnected()
        if (config.isEncrypted()) {
            ReadyState.markReady()
        }
        SkyProcessor.getInstance()
        val manager = NetworkManager.getInstance()
        manager.enabled = true
        LogCacheManager.registerCache("SkyLogCache", NetLogger)
        val siteManager = SiteManager
        siteManager.loadSiteTag()
        val token = SessionStore.readAuthCache()
        // When there is no cached record or parsing returns null, SkyProcessor's auth data is left
        // unchanged.
        if (token != null) {
            val authData =
                JsonUtil.fromJson(
                    token,
                    AuthData::class.java
                )
            if (authData != null) {
                SkyProcessor.getInstance().setAuthData(authData)
            }
        }
        // The login NDK setup runs as a scheduled worker rather than inline.
        StartupScheduler.dispatch(LoginNdkInitTask())
        manager.registerListener(KickOutStatusListener())
        HttpClient.getInstance().addHeaderProvider(SessionHeaderProvider())
        siteManager.initSkyMgr()
        SkyClientWrapper.initWrapper()
        if (config.isMd5SwitchOn()) {
            sessionEnabled = true
        }
    }

    fun shouldAttachSession(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            Logger.getInstance().logInfo("SkySecurity", "intercept url 为空")
            return false
        }
        if (!SkyProcessor.isSessionReady()) {
            Logger.getInstance().logInfo("SkySecurity", "未登录，不添加Session url = $url")
            return false
        }
        // Both the key and the value of each cached server entry are checked. For example, URL
        // host a.b.c matches an entry with host b.c through the suffix .b.c, while xb.c does not
        // match b.c because the dot is required. A null URL host matches nothing.
        val urlHost = hostOf(url)
        val serverAddresses: Map<String?, String?> =
            ServerListManager.getInstance().cachedAddresses
        for ((key, value) in serverAddresses.entries) {
            if (urlHost != null && (matchesHost(urlHost, key) || matchesHost(urlHost, value))) {
                Logger.getInstance()
                    .logInfo("SkySecurity", "serverList包含链接,添加Session url = $url")
                return true
            }
        }
        Logger.getInstance()
            .logInfo("SkySecurity", "serverList未包含连接,不添加Session url = $url")
        return false
    }

    fun setHeaderCallback(callback: ResultCallback) {
        headerCallback = callback
    }

    private fun hostOf(address: String?): String? {
        if (address.isNullOrEmpty()) return null
        // A bare address such as b.c:8080 would be parsed with b.c as its scheme and no host; the
        // // prefix makes it an authority, which gives host b.c.
        val host = Uri.parse(if (address.contains("://")) address else "//$address").host
        return if (host.isNullOrEmpty()) null else host
    }

    private fun matchesHost(urlHost: String, address: String?): Boolean {
        val host = hostOf(address) ?: return false
        return urlHost.equals(host, ignoreCase = true) ||
            urlHost.endsWith(".$host", ignoreCase = true)
    }

    private fun subscribeKickOutAlert(isOnline: Boolean) {
        LogHelper.debug("LOGIN_STATUS_PUSH", "subscribeKickOutAlert ")
        // When offline, removal of the current subscription is scheduled first; a new subscribe is
        // scheduled in both cases.
        if (!isOnline) {
            LoginStatusSubscriber.scheduleUnsubscribe()
        }
        LoginStatusSubscriber.scheduleSubscribe()
    }

    class LoginNdkInitTask :
        BaseWorker("loginNdkInit", 1) {
        override fun run() {
            LoginNdkHelper.initLogin()
        }
    }

    class SessionHeaderProvider : HeaderProvider {
        override fun headersFor(url: String): Map<String, String> {
            if (shouldAttachSession(url)) {
                return buildSessionHeaders(url)
            }
            // URLs that fail shouldAttachSession get an empty map, so no session headers are
            // added.
            return HashMap()
        }
    }

    class KickOutStatusListener : SkyStatusListener {
        override fun onSkyLoginResp(respCode: Int) {
            // Login code 0 resubscribes as online, and status 0 unsubscribes and then
            // resubscribes; other codes and statuses are ignored.
            if (respCode == 0) {
                subscribeKickOutAlert(true)
            }
        }

        override fun onSkyStatusChange(
            status: Int,
            detailMsg: String?
        ) {
            if (status == 0) {
                subscribeKickOutAlert(false)
                return
            }
        }
    }
}
