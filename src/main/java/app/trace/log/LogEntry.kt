package app.trace.log

/**
 * 日志条目的数据类，用于记录日志的 key 和 value。
 */
class LogEntry(
  /**
   * 日志的键名，用于标识日志的来源或分类。
   */
  val key: String,
  /**
   * 请求事件类型
   */
  val methodType: String,
  /**
   * 日志的值，存储具体的日志信息。
   */
  val value: String,

  /**
   * 事件触发的时间
   */
  val time: Long
)
