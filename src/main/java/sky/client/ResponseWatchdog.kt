/*
 * Watches whether requests sent soon after restartTimer get answered. restartTimer arms a 3000 ms
 * TimeoutTask on keepLive's handler, recordRequest tracks requests made inside that armed window,
 * and clearPending empties the list. If pending requests from the first second are still present
 * when the timer fires, the watchdog logs their count and stops keep-alive. The task then disarms
 * itself.
 */
package sky.client

import app.login.SkyLogTrace
import java.util.Vector

/**
 * 请求监听器
 */
internal class ResponseWatchdog(val keepLive: KeepAliveManager) {
    private val pending = Vector<PendingRequest>()
    private val timeoutTask = TimeoutTask()

    fun recordRequest(requestId: Int) {
        val now = System.currentTimeMillis()
        // Requests outside the armed window are not tracked; for example, if armed at 10000 ms, a
        // request at 13000 is skipped.
        if (timeoutTask.isWithinWindow(now)) {
            pending.add(PendingRequest(requestId, now))
        }
    }

    class PendingRequest(val requestId: Int, val requestTime: Long) {
        override fun equals(other: Any?): Boolean {
            return if (other is PendingRequest) {
                requestId == other.requestId
            } else {
                super.equals(other)
            }
        }

        override fun hashCode(): Int {
            return requestId * 31 + requestTime.hashCode()
        }
    }

    fun clearPending(requestId: Int) {
        if (timeoutTask.armed) {
            pending.clear()
        }
    }

    fun restartTimer(requestId: Int) {
        // Re-arming for the same id while armed does nothing, so the original start time stands.
        if (!timeoutTask.armed || timeoutTask.requestId != requestId) {
            timeoutTask.disarm()
            timeoutTask.requestId = requestId
            timeoutTask.arm()
        }
    }

    inner class TimeoutTask : Runnable {
        var requestId = 0
        var startTime: Long = 0
        var delayMillis: Long = 3000
        var armed = false

        private val onTimeout = Runnable { handleTimeout() }

        fun isWithinWindow(time: Long): Boolean {
            return armed && time < startTime + delayMillis && startTime <= time
        }

        fun arm() {
            armed = true
            startTime = System.currentTimeMillis()
            keepLive.handler.postDelayed(this, delayMillis)
        }

        fun disarm() {
            startTime = 0L
            if (armed) {
                keepLive.handler.removeCallbacks(this)
                requestId = 0
            }
            armed = false
        }

        private fun handleTimeout() {
            if (!armed) {
                return
            }
            val copy: MutableList<PendingRequest> = ArrayList()
            copy.addAll(pending)
            var count = 0
            for (entry in copy) {
                val t0 = startTime
                // Only requests in the first second count: with a start at 10000, a request at
                // 10500 counts but one at 11500 does not.
                val t1 = t0 + 1000
                val reqTime = entry.requestTime
                if (t0 <= reqTime && reqTime < t1) {
                    count++
                }
            }
            if (count >= 1 && armed) {
                SkyLogTrace.logDirect("新界面open, Sky 3s 未响应数 = $count")
                keepLive.stopKeepAlive()
            }
        }

        override fun run() {
            onTimeout.run()
            // Disarming after the check makes each arm fire at most once.
            disarm()
        }
    }

    fun reset() {
        timeoutTask.disarm()
        pending.clear()
    }

}
