package app.trace.log

/**
 * Https 请求的数据类
 */
class HttpLogData {

  // 表示请求开始的时间戳（通常为请求发起前的时间）
  var startTime: Long = 0

  // 表示请求结束时的时间戳（服务器响应完成或请求失败的时间）
  var endTime: Long = 0

  // HTTP 响应的状态码，如 200 表示成功
  var code: Int = 0

  // 请求的目标 URL 地址
  var url: String = ""

  var method: String = "GET"

  // 请求的主体内容（如 POST、PUT 请求中发送的数据）
  var body: String = ""

  // 请求时附带的 HTTP 请求头
  var headers: HashMap<String, String> = HashMap()
    /**
     * Only the reference is fixed, and callers fill the map itself.
     */
    private set

  // 响应头信息
  var responseHeaders: HashMap<String, String> = HashMap()
    private set

  // HTTP 响应的状态消息（如 HTTP/1.1 200 OK 中的 OK），用于描述状态码的含义
  var message: String = ""

  var logBuffer = StringBuffer()
    private set

  /**
   * A negative span is reported as 10000 ms, and an unset pair gives 0. For example, start 500
   * with end 0 gives 10000.
   */
  fun getDuration(): Long {
    val d = endTime - startTime
    // 时间异常时按 10 秒计
    if (d < 0) return 10 * 1000L
    return d
  }

}
