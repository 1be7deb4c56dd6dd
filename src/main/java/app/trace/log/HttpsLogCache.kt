/*
 * Turns finished HttpLogData objects into a request entry and a response or error entry in the
 * shared instance's cache, and keeps the raw objects in requests. logRequest routes recording
 * through ThreadHelper.runOnLoop. buildSummary later picks the newest matching pair for a trace
 * key, formats their times against the trace start and deletes them.
 */
package app.trace.log

import app.util.ThreadHelper

/**
 *
 * 日志记录求情的数据类，继承自日志缓存基类 AbsBaseLogCache，
 * 并提供了将一次完整的 Http 请求（中间体）数据记录到缓存的方法。
 */
class HttpsLogCache : AbsBaseLogCache() {

  companion object {
    val instance = HttpsLogCache()
    /**
     * 缓存的 Http 请求中间体，包含请求的详细信息（如 URL、请求体、响应码等）。
     */
    val requests: ArrayDeque<HttpLogData> = ArrayDeque(200)

    /**
     * 记录一次 Https 请求的详细信息。
     * 该方法将 [HttpLogData] 中的请求信息转换为 [LogEntry] 条目，
     * 并添加到日志缓存和请求列表中。
     *
     * @param logData 包含请求详细信息的对象。
     */
    private fun recordRequest(logData: HttpLogData) {
      val url = logData.url

      instance.totalCount++
      val methodType: String
      val value: String

      // Only code 200 counts as a response. Any other code, including the default 0 when it was
      // never set, is logged as error and raises errorCount.
      if (logData.code == 200) {
        methodType = "response"
        value = "响应: code=${logData.code} message=${logData.message} 响应时长: ${logData.getDuration()}ms"
      } else {
        methodType = "error"
        value = "响应: code=${logData.code} message=${logData.message} 响应时长: ${logData.getDuration()}ms"
        //有错误发生则直接 error 请求
        instance.errorCount++
      }
      val requestValue =
        ("请求地址: ${url} \n" +
          " 请求类型: ${logData.method}\n" +
          " 请求体: ${logData.body}")

      // The trim runs once before both adds, so at 175 entries the cache drops to 125 and ends at
      // 127. The response is added last, so it sits ahead of its request.
      synchronized(instance.entries) {
        if (instance.entries.size >= AbsBaseLogCache.CACHE_TRIM_SIZE) {
          repeat(AbsBaseLogCache.CACHE_REMOVE_SLICE) { instance.entries.removeLast() }
        }
        instance.entries.addFirst(LogEntry(url, "request", requestValue, logData.startTime))
        instance.entries.addFirst(LogEntry(url, methodType, value, logData.endTime))
      }
      synchronized(requests) {
        if (requests.size >= AbsBaseLogCache.CACHE_TRIM_SIZE) {
          repeat(AbsBaseLogCache.CACHE_REMOVE_SLICE) { requests.removeLastOrNull() }
        }
        requests.addFirst(logData)
      }
    }
  }

  /**
   * 在 loop 线程中记录一次请求
   *
   * @param logData 包含请求详细信息的对象。
   */
  fun logRequest(logData: HttpLogData) { ThreadHelper.runOnLoop { recordRequest(logData) } }


  override fun buildSummary(startTime: Long, activeKey: String): String {
    var request: LogEntry? = null
    var response: LogEntry? = null
    // Entries are newest first, so each slot keeps the most recent match whose key contains
    // activeKey.
    for (logEntry in entries) {
      if (logEntry.key.contains(activeKey)) {
        if (request == null && logEntry.methodType == "request") {
          request = logEntry
        }

        if (response == null
          && (logEntry.methodType == "response" || logEntry.methodType == "error")
        ) {
          response = logEntry
        }
      }
    }
    //将使用过的删除
    if (request != null && response != null) {
      entries.remove(request)
      entries.remove(response)
    }

    // Offsets are entry time minus trace start: start 1000 and request time 1250 give +250ms. A
    // missing entry prints as null.
    return ("Http 日志: >>> 请求链接 " + request?.key
      + " \n*** +" + (request?.time?.minus(startTime)) + "ms  " + request?.value
      + "\n*** +" + (response?.time?.minus(startTime)) + "ms  " + response?.value)
  }
}
