/*
 * Keeps one process-wide registry of plugins grouped under string keys and fans Sky login, proxy,
 * message and shutdown events out to them. Plugins enter through register, and each dispatch
 * method looks up one fixed key, copies that key's list while holding the list's own lock, then
 * calls the plugins outside the lock in registration order. Broadcast methods call every plugin
 * and swallow each failure, while the check, proxy and refresh methods stop at the first plugin
 * whose result meets their condition.
 */
package com.selmetix.sky.login.plug

import android.os.Handler
import sky.client.SkyClient
import sky.codec.Packet
import app.login.LoginWrapper
import app.login.SkyLogTrace
import app.util.StringUtil
import h.k.t.l0.visa.VisaManager
import com.selmetix.sky.iface.ILoginPlugin
import com.selmetix.sky.iface.IProxySkyPlugin
import com.selmetix.sky.iface.IRefreshLoginMetaPlugin
import com.selmetix.sky.iface.ISkyMsgHandlerPlugin
import com.selmetix.sky.iface.ISkyPlugin
import java.util.concurrent.ConcurrentHashMap

/**
 * Sky 消息的拦截器和扩展，按插件类型管理登录插件、消息处理插件、代理插件和登录参数刷新插件
 */
class SkyPluginSet private constructor() {

    /**
     * Each list is created by register and also serves as the lock for its type. Dispatch only
     * finds plugins registered under exactly the literal keys it queries, such as "ILoginPlugin"
     * or "IRefreshPlugin".
     */
    private val pluginsByType: ConcurrentHashMap<String/*插件类型*/, List<ISkyPlugin>> = ConcurrentHashMap()

    companion object {
        // Built on first access, so both getters below return this same instance.
        @JvmStatic
        val INSTANCE by lazy { SkyPluginSet() }

        @JvmStatic
        fun getInstance(): SkyPluginSet = INSTANCE

        @JvmStatic
        fun getInstanceLazy(): SkyPluginSet = INSTANCE
    }

    /**
     * 按插件类型登记插件
     */
    fun register(type: String, plugin: ISkyPlugin) {
        // Kotlin's getOrPut on a ConcurrentMap stores through putIfAbsent, so concurrent first
        // registrations for one type share a single list. The cast holds because register is the
        // only place that inserts values.
        val plugins = pluginsByType.getOrPut(type) { mutableListOf() } as MutableList<ISkyPlugin>
        // Holding the lock keeps the contains-then-add step atomic, so registering an equal plugin
        // twice leaves one entry.
        synchronized(plugins) {
            if (!plugins.contains(plugin)) {
                plugins.add(plugin)
            }
        }
    }



    //////////////////// 登陆状态消息相关的插件接口的调用 begin//////////////////////////////


    /**
     * 安全登录完成后，通知登录插件
     */
    fun notifyAfterSafeLogin(
        loginSequence: Int,
        client: SkyClient,
        loginMeta: VisaManager
    ) {
        // Because the list is copied under the lock, plugins run without holding it and other
        // threads can register meanwhile. runCatching drops each plugin's exception, including a
        // cast failure for one that is not an ILoginPlugin, so the remaining plugins still run.
        pluginsByType["ILoginPlugin"]?.let { plugins ->
            val clonePlugins = mutableListOf<ISkyPlugin>()
            synchronized(plugins) {
                clonePlugins += plugins
            }
            clonePlugins.map { plugin: ISkyPlugin ->
                kotlin.runCatching {
                    (plugin as ILoginPlugin).afterSafeLogin(
                        loginSequence,
                        client,
                        loginMeta
                    )
                }
            }
        }
    }

    /**
     * 安全登录前，通知登录插件
     */
    fun notifyBeforeSafeLogin() {
        pluginsByType["ILoginPlugin"]?.let { plugins ->
            val clonePlugins = mutableListOf<ISkyPlugin>()
            synchronized(plugins) {
                clonePlugins += plugins
            }
            clonePlugins.map { plugin: ISkyPlugin ->
                kotlin.runCatching {
                    (plugin as ILoginPlugin).beforeSafeLogin()
                }
            }
        }
    }

    /**
     * 登录后的校验阶段。
     */
    fun checkNeedToReconnect(
        client: SkyClient,
        loginWrapper: LoginWrapper,
        loginMeta: VisaManager
    ): Int {
        SkyLogTrace.logDirect("进入 >>> 登录后校验阶段 checkIsNeedToReconnected")
        // Stays 0 when no login plugin is registered or when every plugin returns 0.
        var errorCode = 0
        pluginsByType["ILoginPlugin"]?.let { plugins ->
            val clonePlugins = mutableListOf<ISkyPlugin>()
            synchronized(plugins) {
                clonePlugins += plugins
            }

            // 遇到第一个校验失败的插件即停止
            clonePlugins.firstOrNull { plugin ->
                runCatching {
                    errorCode = (plugin as ILoginPlugin)
                        .checkIsNeedToReconnected(client, loginWrapper, loginMeta)
                    if (errorCode != 0) {
                        SkyLogTrace.logDirect(" plugin = ${plugin.javaClass} 校验失败")
                    }
                }.getOrThrow()
                errorCode != 0
            }
        }

        return errorCode
    }

    ///////////////////////// 登陆状态消息相关的插件接口的调用 end ///////////////////////////////


    ///////////////////////// 消息处理相关的 begin ///////////////////////////////

    /**
     * 按照消息协议类型过滤，返回对 Sky 消息感兴趣的插件
     */
    fun getMessageHandlerPlugins(type: String): List<ISkyMsgHandlerPlugin> {

        val result = mutableListOf<ISkyMsgHandlerPlugin>()

        // A plugin is returned only if it implements ISkyMsgHandlerPlugin and StringUtil.isSame
        // matches type against its supportSkyType(). A plugin whose check throws is left out, and
        // a missing or empty list gives an empty result.
        pluginsByType["onSkyMessagePlugin"]?.let { plugins ->
            if (plugins.size <= 0) {
                return@let
            }

            plugins.forEach {
                kotlin.runCatching {
                    if (it is ISkyMsgHandlerPlugin) {
                        if (StringUtil.isSame(type, it.supportSkyType())) {
                            result.add(it)
                        }
                    }
                }
            }
        }

        return result
    }

    /**
     * 拦截 Proxy 相关的 SKY 消息
     *
     * 依次交给 Proxy 插件处理，直到某个插件返回值大于 0；没有插件时返回 -1
     */
    fun postProxyMessage(data: Packet, status: Int): Int {

        // -1 survives only when the proxy list is missing or empty; once a plugin runs, ret holds
        // what it returned.
        var ret = -1

        pluginsByType["IProxySkyPlugin"]?.let { plugins ->
            val clonePlugins = mutableListOf<ISkyPlugin>()
            synchronized(plugins) {
                clonePlugins += plugins
            }

            // A plugin that throws leaves ret at the previous plugin's value, and the loop moves
            // on. Example: returns of 0, then a throw, then 2 give 2, while returns of 0 and -3
            // give -3.
            clonePlugins.firstOrNull { plugin ->
                kotlin.runCatching {
                    ret = (plugin as IProxySkyPlugin).postMessage(data, status)
                }

                ret > 0
            }
        }

        return ret
    }

    ///////////////////////// 消息处理相关的 end ///////////////////////////////


    ///////////////////////// 代理登录相关的 begin ///////////////////////////////

    /**
     * 代理 Proxy 登录
     */
    fun notifySessionLogin(
        worker: Handler,
        session: String,
        client: SkyClient
    ) {
        pluginsByType["IProxySkyPlugin"]?.let { plugins ->
            val clonePlugins = mutableListOf<ISkyPlugin>()
            synchronized(plugins) {
                clonePlugins += plugins
            }
            clonePlugins.map { plugin: ISkyPlugin ->
                runCatching {
                    (plugin as IProxySkyPlugin)
                        .sessionLogin(worker, session, client)
                }
            }
        }
    }

    //////////////////////// 代理登录相关的 end ///////////////////////

    ///////////////////////// 安全登录相关的插件 begin ///////////////////////////////

    /**
     * 登录参数刷新
     */
    fun refreshLoginMeta(oldMeta: VisaManager): VisaManager? {
        // Null means either that no refresh plugin is registered or that none of them produced new
        // meta.
        var result: VisaManager? = null
        pluginsByType["IRefreshPlugin"]?.let {
            // 只取第一个返回非空结果的插件
            val clonePlugins = mutableListOf<ISkyPlugin>()
            synchronized(it) {
                clonePlugins += it
            }
            // A throwing plugin leaves result null, so the next plugin is tried. The first
            // non-null return wins, and later plugins are not called.
            clonePlugins.firstOrNull { plugin ->
                kotlin.runCatching {
                    result = (plugin as IRefreshLoginMetaPlugin).refreshLoginMeta(oldMeta)
                }
                result != null
            }
        }

        return result
    }

    ///////////////////////// 安全登录相关的插件 end ///////////////////////////////

    ///////////////////////// 结束的时候 begin ///////////////////////////////

    fun notifyTerminate() {
        // Shutdown reaches only the proxy plugins, and each terminate() call is isolated by
        // runCatching.
        pluginsByType["IProxySkyPlugin"]?.let { plugins ->
            val clonePlugins = mutableListOf<ISkyPlugin>()
            synchronized(plugins) {
                clonePlugins += plugins
            }
            clonePlugins.map { plugin: ISkyPlugin ->
                kotlin.runCatching {
                    (plugin as IProxySkyPlugin).terminate()
                }
            }
        }
    }

    ///////////////////////// 结束的时候 end ///////////////////////////////
}
