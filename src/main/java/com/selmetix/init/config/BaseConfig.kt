package com.selmetix.init.config

import android.content.Context
import android.os.Build
import app.callback.ValueReceiver
import app.base.common.util.AppInfo
import app.core.init.AppRuntime
import app.jump.value.ConfigAccess
import app.jump.value.Provider
import app.jump.value.ScreenStateManager
import app.log.LogHelper
import app.util.MemoryUtil
import app.util.SystemPropUtil
import app.core.util.env.AppEnvUtils
import java.util.concurrent.ConcurrentHashMap

abstract class BaseConfig(context: Context) : ConfigAccess {
    private val appContext = context
    private val listeners = ConcurrentHashMap<Class<out ConfigNotifyListener>, ArrayList<ConfigNotifyListener>>()

    fun getContext(): Context = appContext

    override fun getPath(): String {
        val className = AppInfo.getAppVersionName()
        val nameSplit = className.split(".")
        return if (nameSplit.size <= 3) {
            className
        } else {
            className.substringBeforeLast(".")
        }
    }

    //保存不同config的value
    private val providers = ConcurrentHashMap<Any, Provider<*>>()

    override fun getCachedValue(type: Any): Any? = providers[type]?.get()

    override fun getTags(): List<String> = ArrayList()
    override fun getDeviceModel(): String = Build.MODEL
    override fun isEnabled(): Boolean = ScreenStateManager.switchLogo || AppRuntime.debug
    override fun getQuery(): String = AppEnvUtils.getQuery(appContext)
    override fun getSignature(): String = AppEnvUtils.getSignature(appContext)
    override fun getCommandId(): Int = if (SystemPropUtil.isTablet(appContext)) 3 else 2
    override fun getLabel(): String = MemoryUtil.getTotalMemoryText(appContext)
    override fun getHost(): String {
        val className = AppInfo.getAppVersionName()
        val nameSplit = className.split(".")
        return if (nameSplit.size <= 3) {
            "0"
        } else {
            className.substringAfterLast(".")
        }
    }

    final override fun <T> getValue2(type: Any, valueClass: Class<T>): T? {
        val provider = providers[type] ?: return null
        return try {
            val value = provider.get()
            valueClass.cast(value)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            null
        }
    }

    final override fun <T> addCallback(type: Any, provider: Provider<T>) {
        if (providers[type] != null) {
            LogHelper.error(
                "BaseConfig",
                " registerConfig 重复注册 type class = ${type::class.java} type = $type"
            )
        }
        providers[type] = provider
    }

    final override fun <T : ConfigNotifyListener> registerListener(type: Class<T>, listener: T) {
        val listenerList = listeners[type]
        if (listenerList != null) {
            synchronized(listenerList) {
                if (!listenerList.contains(listener)) {
                    listenerList.add(listener)
                }
            }
        } else {
            listeners[type] = ArrayList()
            registerListener(type, listener)
        }
    }

    final override fun <T : ConfigNotifyListener> addListener(
        type: Class<T>,
        action: ValueReceiver<T>
    ) {
        val listenerList = listeners[type]
        if (listenerList != null) {
            val listeners = ArrayList<ConfigNotifyListener>()
            synchronized(listenerList) {
                listeners.addAll(listenerList)
            }

            listeners.map {
                try {
                    type.cast(if (it is ConfigHolder<*>) it.value else it)?.let { listener ->
                        action.accept(listener)
                    }
                } catch (e: ClassCastException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
