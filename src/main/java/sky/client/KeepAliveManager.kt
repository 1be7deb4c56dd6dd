/*
 * Schedules reconnects, a delayed background shutdown and request polling for a connection reached
 * through ConnectionHelper, driven by app foreground and background changes, logins and request
 * traffic. All delayed work is a Runnable posted on the SkyProcessor work handler, so cancelling
 * depends on removeCallbacks getting the same instance. tryReconnect takes its delay from
 * RetryBackoff, and ResponseWatchdog tracks request codes and per-activity timers.
 */
package sky.client

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.bridge.AppContext
import app.dialog.Cancelable
import app.login.SkyLogTrace
import app.net.NetworkManager
import app.sky.site.SiteManager
import app.startup.ActivityLifecycleCallbacks
import app.startup.StartupScheduler
import app.base.common.util.AppInfo
import app.bridge.AppInitializer
import app.util.AppStateUtil
import app.core.util.env.AppEnvUtils
import com.blankj.utilcode.util.ToastUtils
import com.selmetix.init.component.ActivityLifecycle
import com.selmetix.log.log1.Logger
import com.selmetix.sky.SkyProcessor

internal class KeepAliveManager(private val helper: ConnectionHelper) {

    private val counter = RetryBackoff()
    private val metrics = ResponseWatchdog(this)

    private var retryCount = 0
    private var lastRetryCount = 0
    private var requestCount = 0
    private var errorBaseCount = 0
    private var lastCheckTime = SystemClock.elapsedRealtime()

    /**
     * Registered recursively only on non-cancelable fragment activities, so any fragment created
     * in them, nested ones included, restarts the watchdog timer keyed by the host activity's hash
     * code.
     */
    private val fragmentCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            super.onFragmentCreated(fm, f, savedInstanceState)
            val activity = f.activity
            if (activity != null) {
                metrics.restartTimer(activity.hashCode())
            }
        }
    }

    /**
     * The listeners registered here read backgroundTask, which is initialized later in declaration
     * order; this works only because the callbacks fire after construction has finished.
     */
    init {
        ActivityLifecycle.getInstanceLazy().addLifecycleCallback(object : ActivityLifecycleCallbacks() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                super.onActivityCreated(activity, savedInstanceState)
                // Only activities that are both FragmentActivity and Cancelable with isCancelable
                // false are tracked, and onActivityDestroyed applies the same test so registration
                // and unregistration stay paired.
                if (activity is FragmentActivity && activity is Cancelable) {
                    if (!(activity as Cancelable).isCancelable) {
                        metrics.restartTimer(activity.hashCode())
                        (activity as FragmentActivity)
                            .supportFragmentManager
                            .registerFragmentLifecycleCallbacks(fragmentCallback, true)
                    }
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                if (activity is FragmentActivity && activity is Cancelable) {
                    if (!(activity as Cancelable).isCancelable) {
                        (activity as FragmentActivity)
                            .supportFragmentManager
                            .unregisterFragmentLifecycleCallbacks(fragmentCallback)
                    }
                }
            }
        })
        AppInfo.addStatusListener(object : AppInitializer.AppStatusListener {
            override fun onForeground(activity: Activity) {
                // Returning to foreground cancels the pending one-minute shutdown, and a
                // disconnected client starts a fresh backoff cycle and tries to reconnect.
                handler.removeCallbacks(backgroundTask)
                if (!helper.isConnected()) {
                    counter.reset(false)
                    tryReconnect()
                }
            }

            override fun onBackground(activity: Activity) {
                // After 60 s in background, backgroundTask terminates the connection if
                // AppStateUtil.shouldBlock(true) holds; with retryCount above 0 no shutdown is
                // scheduled.
                if (retryCount <= 0) {
                    handler.postDelayed(backgroundTask, 60 * 1000L)
                }
            }
        })
    }

    val handler: Handler
        get() = SkyProcessor.getInstance().workHandler

    // Keeps polling every second while requests are still coming in
    private val pollTask = Runnable {
        // With requestCount 12 and lastRetryCount 4 the gap is 8, so polling repeats; a later tick
        // with 14 against 12 gives 2, which runs StartupScheduler level 3 and ends the polling.
        if (requestCount - lastRetryCount < 5) {
            StartupScheduler.executeLevel(3)
        } else {
            restartPoll()
        }
    }

    fun restartPoll() {
        lastRetryCount = requestCount
        handler.postDelayed(pollTask, 1000)
    }

    private val reconnectTask = Runnable {
        // Conditions are checked again when the delay expires, because login, page or foreground
        // state may have changed while waiting.
        if (AppEnvUtils.isReady() && canReconnect()) {
            helper.reconnect()
        }
    }

    private val backgroundTask = Runnable {
        if (AppStateUtil.shouldBlock(true)) {
            SkyLogTrace.log("进入后台超过1分钟，关闭sky")
            helper.terminate()
        }
    }

    fun tryReconnect() {
        if (!canReconnect()) {
            SkyLogTrace.log("[重连管理]-SKY不符合自动重连条件(未登录/后台/正在主动登录)")
            return
        }
        // Each call posts another reconnectTask without removing earlier ones;
        // onForeground(Boolean) and stop clear all of them. The attempt is counted at once, before
        // the reconnect runs.
        val delay = counter.getRemainingDelay()
        handler.postDelayed(reconnectTask, delay)
        Logger.getInstance().logInfo("sky_login", "Sky保活重连次数=${counter.attempts} 间隔=${delay}ms")
        onHeartbeatFailed()
    }

    fun onLogin(isLogin: Boolean) {
        if (isLogin) {
            SiteManager.scheduleRefresh()
        }
        counter.reset(false)
        tryReconnect()
    }

    /**
     * Checks once per block of more than 50 requests: if the block arrived within 5 s of the
     * previous check, for example 51 requests in 3 s, it logs and, when AppContext is enabled,
     * shows a toast; either way both baselines move forward.
     */
    fun countRequest(code: Int) {
        requestCount++
        if (requestCount - errorBaseCount > 50) {
            val now = SystemClock.elapsedRealtime()
            if (now - lastCheckTime < 5000) {
                Logger.getInstance().logInfo("sky_connect", "5秒内Sky请求超过50次")
                if (AppContext.isEnabled()) {
                    ToastUtils.showShort("警告：Sky请求数5秒内超过50次")
                }
            }
            errorBaseCount = requestCount
            lastCheckTime = now
        }
    }

    /**
     * Every attempt feeds the backoff; when it reports the cycle over, the network state is set to
     * SKY with code -1001.
     */
    fun onHeartbeatFailed() {
        counter.recordAttempt()
        if (counter.isCycleEnd()) {
            reset("SKY", -1001)
        }
    }

    fun canReconnect(): Boolean =
        helper.isLoggedIn() && !AppStateUtil.isOnMaskPage() && (AppInfo.isForeground() || retryCount > 0)

    fun stopKeepAlive() {
        helper.keepAlive()
    }

    // Stops the pending reconnect and polling (the session is gone or its login failed)
    fun stop() {
        handler.removeCallbacks(reconnectTask)
        handler.removeCallbacks(pollTask)
        metrics.reset()
    }

    fun onRequestSent(code: Int) {
        metrics.recordRequest(code)
        countRequest(code)
    }

    fun onRequestEnd(code: Int) {
        metrics.clearPending(code)
    }

    /**
     * Resets the backoff with true, zeroes requestCount and cancels pending reconnects; with
     * requestOnFirst, polling starts 5 s later.
     */
    fun onForeground(requestOnFirst: Boolean) {
        counter.reset(true)
        requestCount = 0
        handler.removeCallbacks(reconnectTask)
        if (requestOnFirst) {
            handler.postDelayed({ restartPoll() }, 5000)
        }
    }

    fun onBackground() {
        metrics.reset()
        handler.removeCallbacks(pollTask)
        handler.post { tryReconnect() }
    }

    fun reset(networkType: String, code: Int) {
        NetworkManager.getInstance().updateState(networkType, code)
    }

    fun shutdownSky() {
        SkyProcessor.getInstance().logoutSession()
    }
}
