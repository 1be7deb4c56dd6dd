/*
 * Keeps a registry of value providers keyed by any object and a list of listeners per listener
 * class, and answers the other ConfigAccess queries from device, build and app-info utilities.
 * setValue and addCallback store providers, and getCachedValue, getValue and getService read them
 * back. registerListener groups listeners by class, and addListener passes each listener of a
 * class to a receiver, first unwrapping ConfigHolder entries. Both maps are concurrent, and each
 * listener list is locked on itself while it is read or changed.
 */
package com.selmetix.init.config

import android.content.Context
import android.os.Build
import com.blankj.utilcode.util.AppUtils
import app.callback.ValueReceiver
import app.base.common.util.AppInfo
import app.init.InitManager
import app.jump.value.ConfigAccess
import app.jump.value.Provider
import app.jump.value.ScreenStateManager
import app.jump.value.ValueHolder
import app.log.LogHelper
import app.util.MemoryUtil
import app.util.SystemPropUtil
import app.core.util.env.AppEnvUtils
import java.util.concurrent.ConcurrentHashMap

abstract class BaseConfig(context: Context) : ConfigAccess {
    private val appContext = context
    /**
     * Keyed by the class passed to registerListener; each list is guarded by synchronizing on the
     * list object itself.
     */
    private val listeners = ConcurrentHashMap<Class<out ConfigNotifyListener>, ArrayList<ConfigNotifyListener>>()

    fun getContext(): Context = appContext

    /**
     * The app's start-up: runs when the runtime resets the config at launch.
     */
    open fun onInit() {}

    /**
     * Releases what onInit set up (the login module); nothing in the start-up calls it.
     */
    open fun onRelease() {}

    /** The runtime resets the config once, when it starts: the app's own start-up runs. */
    override fun reset() = onInit()

    /**
     * The runtime refreshes the config after the initializers are created (privacy agreed);
     * the config's values are read on demand, so nothing is kept to refresh.
     */
    override fun refresh() {}

    /**
     * Registers a named component (e.g. the class name of an app part) that others read as a cached value.
     */
    fun registerComponent(name: String, value: Any) = setValue(name, value)

    /**
     * Replaces any provider already under this key, without the warning that addCallback logs.
     */
    override fun setValue(type: Any, value: Any?) {
        providers[type] = ValueHolder(value)
    }

    override fun getConfigName(): String = javaClass.name

    /**
     * The class is both the key and the cast target, so only providers stored under the Class
     * object itself are found.
     */
    override fun <T> getService(cls: Class<T>): T? = getValue(cls, cls)

    override fun isDebugMode(): Boolean = AppInfo.isDebug()
    override fun getAppId(type: Int): Int = getCommandId()
    override fun getClientVersion(): Int = AppUtils.getAppVersionCode()
    override fun getTerminalType(): String = getPlatform()
    override fun getVersionName(): String = getSource()
    override fun getTerminalCode(type: Int): String = getSourceById(type)
    override fun getTerminalCode(): String = getSource()
    override fun getName(): String = getTerminalType()
    override fun getDescription(): String = getSid()
    override fun getVersion(): String = getDeviceModel()
    override fun getToken(): String = Build.VERSION.SDK_INT.toString()
    override fun getScheme(): String = ""
    override fun getSerialCount(): Int = 0
    /**
     * The Int overload ignores its argument and returns getCommandId(), so this gives "2" or "3".
     */
    override fun getAppId(): String = getAppId(getCommandId()).toString()
    override fun getAppKey(): String = getTerminalType()
    override fun getChannelPrefix(): String = getTerminalType()
    override fun getChannelSuffix(): String = getTerminalCode()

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
    override fun isEnabled(): Boolean = ScreenStateManager.switchLogo || InitManager.debug
    override fun getQuery(): String = AppEnvUtils.getQuery(appContext)
    override fun getSignature(): String = AppEnvUtils.getSignature(appContext)
    /**
     * 3 on tablets and 2 otherwise; both getAppId forms derive from this.
     */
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

    /**
     * Returns null when no provider is under the key, when the provider yields null, or when its
     * value is not a valueClass; the cast failure is printed and swallowed.
     */
    final override fun <T> getValue(type: Any, valueClass: Class<T>): T? {
        val provider = providers[type] ?: return null
        return try {
            val value = provider.get()
            valueClass.cast(value)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A second registration under the same key logs an error but still overwrites, so the last
     * provider wins.
     */
    final override fun <T> addCallback(type: Any, provider: Provider<T>) {
        if (providers[type] != null) {
            LogHelper.error(
                "BaseConfig",
                " registerConfig 重复注册 type class = ${type::class.java} type = $type"
            )
        }
        providers[type] = provider
    }

    /**
     * Duplicates, judged by equals, are ignored. When the class has no list yet, an empty one is
     * stored and the call repeats, this time taking the locked branch.
     */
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
            // Copies the list under the lock, so the receiver runs without holding it and the walk
            // is not affected by later registrations.
            val listeners = ArrayList<ConfigNotifyListener>()
            synchronized(listenerList) {
                listeners.addAll(listenerList)
            }

            listeners.map {
                try {
                    // ConfigHolder entries are unwrapped to their value; a null value is skipped,
                    // and so is a value of another class after its cast failure is printed.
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
