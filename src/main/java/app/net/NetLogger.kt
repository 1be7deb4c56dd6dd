/*
 * Keeps a cache of network log entries and counts requests and errors as they are recorded. It
 * renders a summary headed by the current network and session state.
 */
package app.net

import app.trace.log.AbsBaseLogCache
import com.selmetix.sky.SkyProcessor

object NetLogger : AbsBaseLogCache() {
    /**
     * 汇总网络状态，以及错误日志和键中包含 activeKey 的日志
     */
    override fun buildSummary(freshTime: Long, activeKey: String): String {
        val summary = StringBuffer()
        summary.append("${networkStatus()}\n")
        for (entry in entries) {
            if (entry.methodType == "ERROR" || entry.key.contains(activeKey)) {
                // This is the offset from freshTime, and entries at or before it are dropped. For
                // example, freshTime 1000 and time 1250 give "***+250ms".
                val delayTime = entry.time - freshTime
                if (delayTime > 0) {
                    summary.append("***+${delayTime}ms [${entry.key}-${entry.methodType}-${entry.value} \n")
                }
            }
        }
        return "SKY 日志:>>\n${summary.toString()}"
    }

    /**
     * 网络状态
     */
    fun networkStatus(): String {
        val skyProcessor = SkyProcessor.getInstance()
        return " 网路状态 state = ${NetworkManager.getInstance().status} " +
                "${skyProcessor.userId}+${skyProcessor.sessionId}" +
                "  是否sky登出 ${skyProcessor.sessionManagerInstance.isLoggedOut}"
    }

    fun recordEntry(key: String, methodType: String, value: String) {
        //请求计数
        if (methodType == "REQUEST") {
            totalCount++
        }
        //错误计数
        if (methodType == "ERROR") {
            errorCount++
        }
        //记录细节
        log(key, methodType, value)
    }
}
