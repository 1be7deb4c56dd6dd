/*
 * Configures one trace under a key in a map shared with LogCacheManager, creating or replacing its
 * ActiveTrace through ThreadHelper's loop and scheduling a timeout that forces the trace to
 * finish. Setters chain and belong before start or log. flush marks the builder done and cancels
 * the pending timeout.
 */
package app.trace.log

import android.util.ArrayMap
import app.util.ThreadHelper

class LogCacheBuilder(private val key: String, private val items: MutableMap<String, ActiveTrace>) {

  private var autoFlush = true

  /**
   * 超时后，强制上报
   */
  private var timeoutMillis = 6 * 1000L

  var fileName = ""
    private set

  var limit = 0
    private set

  /**
   * 已经完成的日志
   */
  var flushed = false
    private set

  var filter: LogFilter? = null
    private set

  /**
   * 扩展的参数
   */
  var params: ArrayMap<String, String> = ArrayMap()
    private set

  private val timeoutTask = Runnable { onTimeout(this) }

  fun withPageCache(): LogCacheBuilder {
    // The value matches the name under which LogCacheManager registers the page cache.
    params["page"] = "PageChangeLogCache"
    return this
  }

  companion object {
    private fun onTimeout(builder: LogCacheBuilder) {
      // On timeout the trace is enabled and then closed through LogCacheManager.log, which appends
      // a TIMEOUT record and finishes it.
      builder.items[builder.key]?.enabled = true
      LogCacheManager.log(builder.key, "TIMEOUT")
    }

    private fun createItem(builder: LogCacheBuilder) {
      builder.items[builder.key] = ActiveTrace(builder.key, builder)
    }

    private fun createAndAppend(builder: LogCacheBuilder, logContent: String, timestamp: Long, values: Array<out String>) {
      // Each log call puts a new ActiveTrace under the key, holding only this record.
      val newItem = ActiveTrace(builder.key, builder)
      builder.items[builder.key] = newItem
      newItem.addRecord(logContent, timestamp, *values)
    }
  }

  fun setTimeoutMillis(c: Long): LogCacheBuilder {
    this.timeoutMillis = c
    return this
  }

  fun setLimit(i: Int): LogCacheBuilder {
    this.limit = i
    return this
  }

  fun setFileName(name: String): LogCacheBuilder {
    this.fileName = name
    return this
  }

  fun start() {
    ThreadHelper.runOnLoop { createItem(this) }
    if (autoFlush) ThreadHelper.postToLoop(timeoutTask, timeoutMillis)
  }

  fun log(logContent: String, vararg value: String) {
    val timestamp = System.currentTimeMillis()
    ThreadHelper.runOnLoop { createAndAppend(this, logContent, timestamp, value) }
    if (autoFlush) ThreadHelper.postToLoop(timeoutTask, timeoutMillis)
  }

  fun flush() {
    flushed = true
    ThreadHelper.removeFromLoop(timeoutTask)
  }

}
