/*
 * Per-key call counter and window start used by RateLimiter.checkRate.
 */
package sky.client

import android.os.SystemClock

/**
 * 请求频率检查
 */
internal class RateEntry {
    var warned = false
    var count = 0
    var windowStart = SystemClock.elapsedRealtime()
}
