/*
 * Collects timestamped login-trace lines in one buffer and writes them as a single log entry when
 * the trace ends. The companion keeps one current trace. enter starts a trace, or interrupts and
 * replaces the current one for a call at the same or a higher level, while lower-level calls only
 * add lines. log, logWithKey, leaveTrace and enter post their work through ThreadHelper.runOnLoop,
 * so current is read and changed only inside those posted blocks. A trace is flushed when leave
 * gets a level at or above its own, and it then ignores further records.
 */
package app.login

import android.os.SystemClock
import app.util.DateFormats
import app.util.ThreadHelper
import com.blankj.utilcode.util.NetworkUtils
import com.selmetix.log.log2.WLog2
import com.selmetix.sky.api.SkyInitApi
import java.util.Date

/**
 * 登录链路日志追踪器
 */
class SkyLogTrace(private val name: String, val level: Int) {

    private val buffer = StringBuilder()
    /**
     * Both times come from elapsedRealtime, so totals and step gaps are in milliseconds and
     * unaffected by wall-clock changes.
     */
    private val startTime = SystemClock.elapsedRealtime()
    private var lastTime = SystemClock.elapsedRealtime()
    /**
     * Cleared once the trace is flushed, so records arriving after leave are dropped.
     */
    private var enabled = true

    init {
        buffer.append(
            "****** 开始 \n Sky登录：$name 时间: ${
                DateFormats.getInstance().getFormat("HH:mm:ss.SSS").format(Date())
            } >> ${Thread.currentThread().id}\n"
        )
    }

    fun recordKeyEvent(time: Long, key: String, message: String) {
        if (!enabled) return
        // Example: startTime 1000, lastTime 1200 and time 1500 record a total of 500 and a step of
        // 300 ms. Unlike recordEvent, no newline is added, so the next entry continues on the same
        // line.
        buffer.append("总计${time - startTime}, [$key-耗时${time - lastTime}ms]: $message")
        lastTime = time
    }

    fun recordEvent(time: Long, message: String) {
        if (!enabled) return
        buffer.append("总计${time - startTime}ms $message >> ${Thread.currentThread().id}\n ")
        lastTime = time
    }

    /**
     * A lower enterLevel means a nested method returned, so only a line is added. An equal or
     * higher level disables the trace, appends a network check, logs the buffer and clears
     * current.
     */
    fun leave(methodName: String, enterLevel: Int) {
        if (!enabled) return
        val now = SystemClock.elapsedRealtime()
        if (enterLevel < level) {
            recordEvent(now, "离开方法$methodName")
            return
        }
        enabled = false
        // isAvailableByPing blocks while it pings, so the reported delay is how long that check
        // took, measured from now.
        if (NetworkUtils.isAvailableByPing()) {
            buffer.append("当前网络延迟 ${SystemClock.elapsedRealtime() - now}ms")
        } else {
            buffer.append("测试当前网络不可用")
        }
        buffer.append("****** 结束")
        WLog2.log(SkyInitApi.context, WLog2.LogLevel.M_INFO, "sky_login", buffer.toString())
        // Clears the shared slot even from interrupt; enter assigns the new trace after interrupt
        // returns, so that path still ends with the replacement as current.
        current = null
    }

    /**
     * Passing its own level makes leave's level check end the trace.
     */
    fun interrupt() {
        recordEvent(SystemClock.elapsedRealtime(), " 被其他登录中断")
        leave(name, level)
    }

    companion object Builder {

        private var current: SkyLogTrace? = null

        /**
         * 记录链路信息
         */
        @JvmStatic
        fun log(message: String): Builder {
            // The time is taken before posting, so queue delay does not shift the recorded offset;
            // with no current trace the message is dropped.
            val currentTime = SystemClock.elapsedRealtime()
            ThreadHelper.runOnLoop { current?.recordEvent(currentTime, message) }
            return this
        }

        @JvmStatic
        fun logWithKey(key: String, message: String): Builder {
            val currentTime = SystemClock.elapsedRealtime()
            ThreadHelper.runOnLoop { current?.recordKeyEvent(currentTime, key, message) }
            return this
        }

        @JvmStatic
        fun leaveTrace(methodName: String, enterLevel: Int) {
            ThreadHelper.runOnLoop { current?.leave(methodName, enterLevel) }
        }

        /**
         * 进入方法：级别不低于当前链路时中断当前链路并新建，否则记录进入
         */
        @JvmStatic
        fun enter(methodName: String, enterLevel: Int): Builder {
            ThreadHelper.runOnLoop {
                val trace = current
                if (trace != null) {
                    // Example: with a level-2 trace running, enter at level 4 flushes it and
                    // starts a level-4 trace. With a level-4 trace running, enter at level 2 only
                    // records an entry line.
                    if (enterLevel >= trace.level) {
                        trace.interrupt()
                        current = SkyLogTrace(methodName, enterLevel)
                    } else {
                        trace.recordEvent(SystemClock.elapsedRealtime(), "进入 $methodName")
                    }
                } else {
                    current = SkyLogTrace(methodName, enterLevel)
                }
            }
            return this
        }

        @JvmStatic
        fun logDirect(message: String) {
            // Bypasses the trace buffer and logs at once on the caller's thread.
            WLog2.log(SkyInitApi.context, WLog2.LogLevel.M_INFO, "sky_login", message)
        }

        /**
         * since must be an elapsedRealtime value, or the computed duration is meaningless.
         */
        fun logElapsed(key: String, message: String, since: Long) {
            WLog2.log(
                SkyInitApi.context,
                WLog2.LogLevel.M_INFO,
                "sky_login",
                "[$key-耗时${SystemClock.elapsedRealtime() - since}ms]: $message"
            )
        }
    }
}
