package app.login.click

/**
 * 防止快速重复点击
 */
object ClickThrottle {
    private const val RAPID_INTERVAL = 500L
    private var lastCallTime = 0L
    private val lastCallByKey = HashMap<String, Long>()

    /** 距上一次调用不足 500ms 时返回 true */
    @JvmStatic
    fun isRapidCall(): Boolean {
        val now = System.currentTimeMillis()
        val rapid = now - lastCallTime < RAPID_INTERVAL
        lastCallTime = now
        return rapid
    }

    /** 同一 key 在 interval 毫秒内再次调用时返回 true */
    @JvmStatic
    fun isRepeatedCall(key: String, interval: Long): Boolean {
        val now = System.currentTimeMillis()
        val last = lastCallByKey[key]
        if (last != null && now - last < interval) {
            return true
        }
        lastCallByKey[key] = now
        return false
    }
}
