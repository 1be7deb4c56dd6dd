/*
 * Computes how long to wait before the next retry, using a repeating 1, 2, 4, 15 second schedule
 * measured from a base time.
 */
package sky.client

import android.os.SystemClock

/**
 * 重试退避延时计算
 */
internal class RetryBackoff {
    private val delays = arrayOf(1000L, 2000L, 4000L, 15000L)
    private val totalDelay = delays.sum()
    var attempts = 0
        private set
    private var baseTime = 0L
    private var lastCheck = 0L

    fun recordAttempt() {
        attempts++
    }

    fun getRemainingDelay(): Long {
        if (attempts == 0) {
            baseTime = SystemClock.elapsedRealtime()
            return 0L
        }

        val cycles = (attempts - 1) / delays.size
        // Target offset from baseTime; for example, attempts 6 gives one full cycle of 22000 plus
        // 1000+2000, which is 25000 ms.
        val elapsed = cycles * totalDelay + delays.take(1 + (attempts - 1) % delays.size).sum()
        val remaining = baseTime + elapsed - SystemClock.elapsedRealtime()

        if (remaining < 0) {
            // When the target is overdue, the schedule is shifted so this attempt's target is now.
            baseTime = SystemClock.elapsedRealtime() - elapsed
            return 0L
        }
        return remaining
    }

    fun isCycleEnd(): Boolean = (attempts - 1) % delays.size == delays.size - 1

    fun reset(isWarningTimeout: Boolean) {
        if (isWarningTimeout) {
            // Warning-timeout resets are skipped within 2000 ms of the previous one.
            if (SystemClock.elapsedRealtime() - lastCheck > 2000) {
                attempts = 0
                baseTime = 0L
                lastCheck = SystemClock.elapsedRealtime()
            }
        } else {
            attempts = 0
            baseTime = 0L
        }
    }
}
