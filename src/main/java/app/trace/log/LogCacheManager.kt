/*
 * Central registry for active traces and log caches. Traces are built with newBuilder, whose
 * builders write into logItems. log appends a last record, then flushes and finishes the trace,
 * while logAndChain only appends. Item work goes through ThreadHelper.runOnLoop, with the caller's
 * timestamp captured first.
 */
package app.trace.log

import android.os.Looper
import app.util.ThreadHelper

/**
 * 如果想要新增一个 Cache 需要：
 * 1.继承 AbsBaseLogCache，并完成抽象方法 buildSummary
 * 2.执行 LogCacheManager.registerCache(key, cache) 进行注册
 */
object LogCacheManager {

  /**
   * 正在追踪的链路：名称 → ActiveTrace
   */
  val logItems: MutableMap<String, ActiveTrace> = linkedMapOf()

  /**
   * 日志缓存注册表：名称 → AbsBaseLogCache
   */
  val caches: MutableMap<String, AbsBaseLogCache> = linkedMapOf()

  init {
    registerCache("BaseLogCache", BaseLogCache.instance)
    registerCache("HttpsLogCache", HttpsLogCache.instance)
    registerCache("PageChangeLogCache", PageJumpTrace.instance)
  }

  //追加记录后结束该 Item
  private fun flushItem(itemName: String, logContent: String, timestamp: Long, values: Array<out String>) {
    logItems[itemName]?.run {
      // A trace whose builder is already flushed ignores further final records, so a second log or
      // a late timeout adds nothing.
      if (config.flushed) return
      addRecord(logContent, timestamp, *values)
      flush()
      // When this runs on the loop's looper, finish removes the item at once instead of posting.
      finish(itemName)
    }
  }

  private fun appendItem(itemName: String, logContent: String, timestamp: Long, values: Array<out String>) {
    logItems[itemName]?.addRecord(logContent, timestamp, *values)
  }

  private fun removeItem(itemName: String) {
    if (logItems[itemName] == null) return
    // Removal also flushes the builder, which cancels its pending timeout.
    logItems.remove(itemName)?.config?.flush()
  }

  fun newBuilder(itemName: String): LogCacheBuilder = LogCacheBuilder(itemName, logItems)

  fun log(itemName: String, logContent: String, vararg values: String) {
    val timestamp = System.currentTimeMillis()
    ThreadHelper.runOnLoop { flushItem(itemName, logContent, timestamp, values) }
  }

  fun logAndChain(itemName: String, logContent: String, vararg value: String): LogCacheManager {
    val timestamp = System.currentTimeMillis()
    ThreadHelper.runOnLoop { appendItem(itemName, logContent, timestamp, value) }
    return this
  }

  /**
   * 注册一个日志缓存实例，允许通过 name 动态扩展。
   */
  fun registerCache(name: String, cache: AbsBaseLogCache) {
    // A repeated name replaces the earlier cache. The linked maps keep registration order.
    caches[name] = cache
  }

  /**
   * 结束某一个 Item 的任务链，若在 loop 中触发则立即执行，否则投递到 loop 执行。
   */
  fun finish(itemName: String) {
    val work = Runnable { removeItem(itemName) }
    if (Looper.myLooper() == ThreadHelper.getLoopLooper()) work.run() else ThreadHelper.runOnLoop(work)
  }
}
