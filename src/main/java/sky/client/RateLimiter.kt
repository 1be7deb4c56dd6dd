/*
 * Throttles repeated calls by key. Each call bumps the key's counter, and once the counter passes
 * the limit, a call inside the window since the counter's start is blocked. A call after the
 * window restarts it instead. The first block in a window is logged and, when connected, shown as
 * a toast. After five minutes of elapsed time the whole table is dropped.
 */
package sky.client

import android.os.SystemClock
import com.blankj.utilcode.util.ToastUtils
import com.selmetix.log.log1.Logger
import com.selmetix.sky.api.SkyInitApi
import java.util.concurrent.ConcurrentHashMap

/**
 * 内部请求频率控制系统
 */
internal object RateLimiter {


    val entries = ConcurrentHashMap<String, RateEntry>()
    var lastCleanup = SystemClock.elapsedRealtime()

    fun isTripped(key: String, limit: Int): Boolean {
        // Uses a fixed five-second window.
        return checkRate(key, limit, 5000)
    }

    fun isLimitedByStack(key: String, limit: Int): Boolean {
        val stackLimit = 8
        val builder = StringBuilder()
        builder.append(key)
        var index = 0
        // The key becomes the given key plus the innermost eight stack frames, which include this
        // method's own frame, so different call sites are counted separately.
        Thread.currentThread().stackTrace.forEach {
            if (index < stackLimit) {
                builder.append("\n").append("${it.className}.${it.methodName}")
            } else {
                return@forEach
            }
            index++
        }
        val finalKey: String = builder.toString()
        return isTripped(finalKey, limit)
    }

    /**
     * 返回 true 表示在时间窗口内调用次数超限
     */
    fun checkRate(key: String, maxCount: Int, windowMillis: Long): Boolean {
        val entry = getOrCreateEntry(key)
        entry.count++
        var blocked = false
        // Example with maxCount 3: calls one to three pass. The fourth makes count 4 > 3 and is
        // blocked if it comes under windowMillis since windowStart; otherwise the counter restarts
        // at 0 and that call is allowed.
        if (entry.count > maxCount) {
            val now = SystemClock.elapsedRealtime()
            val elapsed = now - entry.windowStart
            if (elapsed < windowMillis) {
                blocked = true
            } else {
                entry.warned = false
                entry.count = 0
                entry.windowStart = now
            }
            if (blocked && !entry.warned) {
                entry.warned = true
                val msg = "警告：${windowMillis}毫秒内调用超过${maxCount}次, 将实行调用限制,$key"
                Logger.getInstance().logInfo("sky_login", msg)
                if (SkyInitApi.isConnected()) {
                    ToastUtils.showShort(msg)
                }
            }
        }
        cleanupIfStale()
        return blocked
    }

    fun getOrCreateEntry(key: String): RateEntry {
        synchronized(entries) {
            var entry = entries[key]
            if (entry == null) {
                entry = RateEntry()
                entries[key] = entry
            }
            return entry
        }
    }

    fun isUnsafeThread(): Boolean {
        val threadName = Thread.currentThread().name.lowercase()
        return threadName.contains("speed")
    }

    fun cleanupIfStale() {
        synchronized(entries) {
            val now = SystemClock.elapsedRealtime()
            if (now - lastCleanup > 5 * 60 * 1000) {
                entries.clear()
                lastCleanup = now
            }
        }
    }

}
