/*
 * Obtains a single device location for a caller and reports either the location or a failure
 * through LocationCallback. getLocation checks permission and the GPS switch, then queues
 * requestLocation through ThreadHelper.runOnLoop. requestLocation answers from a one-minute cache,
 * or else registers one listener on every provider and posts a timeout task. The first fix
 * unregisters the listener and removes the timeout. If the timeout runs first, it falls back to
 * last-known locations, preferring the best enabled provider. Successful results are stored in the
 * shared cachedLocation and delivered on the UI thread.
 */
package location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import app.init.InitManager
import app.log.LogHelper
import app.util.ThreadHelper
import com.blankj.utilcode.util.ThreadUtils
import androidx.core.content.ContextCompat

object LocationUtil {

    // 本地保存的定位数据，附带保存时间
    private var cachedLocation: Pair<Long, Location>? = null

    /**
     * Keeps the original timestamp when the reported location equals the cached one, so repeats do
     * not extend its one-minute lifetime.
     */
    private fun cacheLocation(
            location: Location
    ) {
        val pair = this.cachedLocation
        if (pair != null && pair.second == location) return

        this.cachedLocation = Pair(System.currentTimeMillis(), location)
    }

    /**
     * Returns the cached location only while it is younger than CACHE_DELAY; for example, one
     * saved at t=0 is returned at 59,999 ms and gives null at 60,000 ms.
     */
    fun getCachedLocation(): Location? {
        val pair = this.cachedLocation ?: return null
        return if (System.currentTimeMillis() - pair.first < CACHE_DELAY) pair.second else null
    }

    /**
     * True when either GPS or network is enabled, whereas getLocation goes on only when GPS is
     * enabled.
     */
    fun isLocationEnabled(): Boolean {
        val location = InitManager.getApplicationContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val gps = location.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = location.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }

    /**
     * 获取地理位置
     *
     * 内部检查了权限等信息
     *
     * @param timeoutDelay     超时时间
     * @param locationListener 定位回调
     */
    fun getLocation(timeoutDelay: Long, locationListener: LocationCallback) {
        // Fine or coarse permission alone is enough to continue; only when both are denied does it
        // fail, synchronously on the caller's thread, with -100.
        val context: Context = InitManager.getApplicationContext()

        // 检查位置权限应用是否授予。
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            //权限检测如果失败，就返回失败
            locationListener.onLocationFailed(-100, "没有位置定位权限")
            return
        }
        //检查设备GPS定位是否打开
        val locationManager =
            InitManager.getApplicationContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // Only the GPS switch is checked, so a device with just network location enabled fails
        // with -101 even though isLocationEnabled returns true.
        if (gps) {
            // requestLocationUpdates is called without a Looper argument, so it runs where
            // runOnLoop dispatches it, and the timeout is posted to that loop; a timeoutDelay of 0
            // or less becomes 6000 ms.
            ThreadHelper.runOnLoop {
                // 超时时间无效时使用默认的超时时间
                if (timeoutDelay <= 0) {
                    requestLocation(locationManager, locationListener, 6000L)
                } else {
                    requestLocation(locationManager, locationListener, timeoutDelay)
                }
            }
        } else {
            locationListener.onLocationFailed(-101, "没有打开位置定位开关")
        }
    }

    /**
     * 请求定位数据，是否存在超时时间
     *
     *
     * 方法要求运行在looper上，在post中的runnable中执行
     *
     * @param locationManager 定位管理工具
     * @param listener        定位回调
     * @param timeoutDelay    超时时间
     */
    @SuppressLint("MissingPermission")
    private fun requestLocation(
        locationManager: LocationManager,
        listener: LocationCallback,
        timeoutDelay: Long
    ) {
        // A cache hit registers no listener and is still delivered on the UI thread, as a fresh
        // fix is.
        val cachedLocation = getCachedLocation()
        if (cachedLocation != null) {// 使用本地数据进行回调
            ThreadUtils.runOnUiThread {
                listener.onLocationReturned(cachedLocation)
            }
            return
        }

        // getAllProviders also lists providers that may be disabled; any whose registration throws
        // SecurityException are skipped in requestUpdates.
        val providers: List<String> = locationManager.getAllProviders()
        requestUpdates(locationManager, listener, providers, timeoutDelay)
    }

    /**
     * One listener is shared by all providers, so whichever reports first wins; resLocation is
     * shared between that listener and the timeout task, which reads it to decide whether to fall
     * back.
     */
    @SuppressLint("MissingPermission")
    private fun requestUpdates(
            locationManager: LocationManager,
            listener: LocationCallback,
            providers: List<String>,
            timeoutDelay: Long
    ) {
        // 已收到的定位结果
        var resLocation: Location? = null

        // lateinit lets the listener and the timeout task refer to each other: the listener
        // removes the task, and the task unregisters the listener.
        lateinit var timeoutTask: Runnable
        lateinit var locationListener: LocationListener
        locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // 收到定位
                resLocation = location
                cacheLocation(location)
                // Removes this listener from every provider it was registered with, not just the
                // one that reported.
                locationManager.removeUpdates(this)

                // 新的定位结束，当前超时任务需要移除
                ThreadHelper.removeFromLoop(timeoutTask)
                ThreadUtils.runOnUiThread {
                    listener.onLocationReturned(location)
                }
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                // 状态有变化，不需要处理
            }
        }
        // Runs on the loop after timeoutDelay unless a fix arrived first and removed it.
        timeoutTask = Runnable {
            //超时时间到，取消掉监听。
            locationManager.removeUpdates(locationListener)

            // 超时了，回调的坐标为空
            if (resLocation == null) {
                // The fallback runs on the UI thread, so the -102 failure below is delivered there
                // too.
                ThreadUtils.runOnUiThread {
                    //尝试使用当前的最佳provider定位。
                    val allProviders: MutableList<String> = ArrayList(locationManager.getAllProviders())
                    LogHelper.logWithLogger("LocationUtil getLocationInProvider allProviders = $allProviders")

                    // 优先选择当前的最佳provider。
                    val bestProvider = locationManager.getBestProvider(Criteria(), true)
                    if (bestProvider != null) {
                        val lastKnown = locationManager.getLastKnownLocation(bestProvider)
                        if (lastKnown != null) {
                            resLocation = lastKnown
                        }

                        // Removing the best provider keeps it from being queried again in the loop
                        // below.
                        allProviders.remove(bestProvider)
                    }

                    if (resLocation == null) {
                        // 使用其余provider最后的位置。
                        for (provider in allProviders) {
                            // Each non-null last-known location replaces the previous one, so the
                            // last provider in list order that has one wins; a provider throwing
                            // SecurityException leaves the earlier value.
                            resLocation = try {
                                locationManager.getLastKnownLocation(provider)
                            } catch (e: SecurityException) {
                                null
                            } ?: resLocation
                        }
                    }

                    if (resLocation != null) {
                        // A last-known fallback is cached with the current time, so it counts as
                        // fresh for the next minute even if the fix itself is older.
                        cacheLocation(resLocation!!)
                        ThreadUtils.runOnUiThread {
                            listener.onLocationReturned(resLocation!!)
                        }
                    } else {
                        // 超时或者返回的定位对象为空。
                        listener.onLocationFailed(
                            -102,
                            "获取位置信息超时"
                        )
                    }
                }
            }
        }

        // 注册定位的调用，使用所有可用的定位方式
        for (provider in providers) {
            try {
                locationManager.requestLocationUpdates(
                    provider,
                    UPDATE_MIN_TIME_INTERVAL,
                    UPDATE_MIN_DISTANCE_INTERVAL,
                    locationListener
                )
            } catch (e: SecurityException) {
                // 当前权限不足以使用该provider，跳过
            }
        }

        //设置超时的定位任务
        ThreadHelper.postToLoop(timeoutTask, timeoutDelay)
    }

    /**
     * Lifetime of cachedLocation, 60,000 ms, counted from when it was stored.
     */
    private const val CACHE_DELAY = 1000L * 60

    // 位置更新的最小距离
    private const val UPDATE_MIN_DISTANCE_INTERVAL = 0.5f

    // 位置更新的最短时间
    private const val UPDATE_MIN_TIME_INTERVAL = 500L
}
