/*
 * Base for log caches: keeps a shared, newest-first deque of LogEntry items plus request and error
 * counters, and leaves each subclass to turn the entries it cares about into a summary string
 * through buildSummary.
 */
package app.trace.log

import app.util.ThreadHelper

/**
 * 所有日志缓存公用的
 * 仅对所有日志进行种类，并且携带消息内容缓存，不进行文件写入或上报
 */
abstract class AbsBaseLogCache {

  companion object {
    /**
     * 缓存的初始容量。
     */
    internal const val CACHE_MAX_SIZE: Int = 200

    /**
     * 当条目数达到该数量时，最旧的 50 条会被移除。
     */
    internal const val CACHE_TRIM_SIZE: Int = 175

    /**
     * 一次移除操作移除的条目数。
     */
    internal const val CACHE_REMOVE_SLICE: Int = 50

  }

  /**
   * 统计，请求总数
   */
  var totalCount: Int = 0

  /**
   * 统计，异常的 Https 请求数量
   */
  var errorCount: Int = 0

  /**
   * 日志内容缓存
   */
  val entries: ArrayDeque<LogEntry> = ArrayDeque(CACHE_MAX_SIZE)

  /**
   * 记录日志
   */
  private fun addEntry(key: String, methodType: String, value: String) {
    synchronized(entries) {
      // Reaching 175 entries drops the 50 oldest from the tail before the add, so 175 becomes 125
      // and then 126.
      if (entries.size >= CACHE_TRIM_SIZE) {
        repeat(CACHE_REMOVE_SLICE) { entries.removeLast() }
      }
      entries.addFirst(LogEntry(key, methodType, value, System.currentTimeMillis()))
    }
  }

  /**
   * 记录日志
   */
  open fun log(key: String, methodType: String, value: String) {
    // The timestamp is read inside addEntry, when ThreadHelper runs it.
    ThreadHelper.runOnLoop { addEntry(key, methodType, value) }
  }

  /**
   * 子缓存继承 AbsBaseLogCache 时需要实现该方法，
   * 从缓存中取出自己关心的部分，并构建为易于查看的字符串
   *
   * @param startTime 本次链路的开始时间
   * @param activeKey 本次链路的名称
   */
  abstract fun buildSummary(startTime: Long, activeKey: String): String

}
