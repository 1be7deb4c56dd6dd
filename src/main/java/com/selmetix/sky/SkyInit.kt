/*
 * Initializes the SKY module in every process: attach passes SkyInitApi a delegating logger and
 * the config, and onCreate records a thread name for diagnostics and registers login values (the
 * AuthData object, the login name and the user id) as callbacks on the shared ConfigAccess. The
 * companion reads the application and config from InitManager and builds the logger lazily on
 * first access.
 */
package com.selmetix.sky

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.diag.DiagState
import app.init.InitManager
import app.jump.value.ConfigAccess
import com.selmetix.init.iface.Initializer
import com.selmetix.init.iface.ProcessSet
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.api.data.AuthData
import com.selmetix.sky.api.data.SkyMessage

/**
 * SKY 模块初始化
 *
 * 1. Initializer.attach()  — 设置 Logger 并初始化 SkyInitApi
 * 2. Initializer.onCreate() — 向 ConfigAccess 注册登录相关的值
 */
class SkyInit : Initializer {

    /**
     * An empty list means no other initializer has to run before this one.
     */
    override fun dependencies(): List<Class<out Initializer>> {
        return ArrayList()
    }

    override fun setSupportProcesses(processSet: ProcessSet) {
        processSet.setSupportAllProcess(true)
    }

    override fun attach(context: Context, config: ConfigAccess): SkyInit {
        // Set before init so that getLogger returns this delegate rather than the empty default
        // while init runs.
        SkyInitApi.setLogger(logger)
        SkyInitApi.init(context, config)
        return this
    }

    override fun onCreate() {
        try {
            // The cast throws if the cached value is null or not a String; the catch prints the
            // error, and the callback registration below still runs.
            val threadName = config.getCachedValue("SafeApplication") as String
            DiagState.updateThreadName(threadName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // SKY 模块注册自己的服务和值
        config.addCallback(AuthData::class.java) {
            SkyProcessor.getInstance().authData
        }
        config.addCallback("SKY_LOGIN_NAME") {
            SkyProcessor.getInstance().authData?.loginName
        }
        config.addCallback("USER_ID_INTEGER") {
            SkyProcessor.getInstance().authData?.UserID
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {}

    override fun onTerminate() {}

    companion object {
        @JvmStatic
        val config: ConfigAccess get() = InitManager.getConfig()

        @JvmStatic
        val context: Application get() = InitManager.getApplication()

        /**
         * Logger 代理：
         * - 未设置 proxy 时，每次调用都从 ConfigAccess 查找已注册的 ISkyLogger 服务
         */
        @JvmStatic
        val logger: ISkyLogger by lazy {
            object : ISkyLogger {
                /**
                 * The getter returns the stored proxy if there is one and otherwise looks the
                 * service up again on every access; when neither exists, the safe calls below do
                 * nothing.
                 */
                var proxy: ISkyLogger? = null
                    get() = field ?: config.getService(ISkyLogger::class.java)

                override fun recordRequestInfo(
                    id: Int,
                    reqTime: Long,
                    account: String?,
                    serialNum: Int,
                    rsp_size: Int
                ) {
                    proxy?.recordRequestInfo(id, reqTime, account, serialNum, rsp_size)
                }

                override fun recordResponseInfo(msg: SkyMessage, serialNum: Int) {
                    proxy?.recordResponseInfo(msg, serialNum)
                }

                override fun setSite(siteVal: String?) {
                    proxy?.setSite(siteVal)
                }

                override fun postRecordAfterLogin(account: String?) {
                    proxy?.postRecordAfterLogin(account)
                }

                override fun clearRecord() {
                    proxy?.clearRecord()
                }
            }
        }
    }
}
