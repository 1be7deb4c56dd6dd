/*
 * Process-wide holder for the Application and an optional replacement Context. context returns
 * resContext once updateResContext has set it, and application otherwise. application must be
 * assigned before any of them is read.
 */
package app.bridge

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import app.base.common.util.AppInfo

@SuppressLint("StaticFieldLeak")
object AppContext {

    lateinit var application: Application

    var resContext: Context? = null
        private set

    var ready = false

    /**
     * 强制开启功能开关
     */
    var overrideEnabled = false

    val isReady: Boolean
        get() = ready

    val context: Context
        get() = resContext ?: application

    fun updateResContext(resContext: Context) {
        this.resContext = resContext
    }

    @JvmStatic
    fun getApplicationContext(): Context = application.applicationContext

    @JvmStatic
    fun isDebug(): Boolean = AppInfo.isDebug()

    /**
     * 功能开关判断（委托 AppInfo.isFeatureEnabled()）
     */
    @JvmStatic
    fun isEnabled(): Boolean {
        // overrideEnabled short-circuits the check, so setting it true turns the feature on
        // whatever AppInfo reports.
        return overrideEnabled || AppInfo.isFeatureEnabled()
    }
}
