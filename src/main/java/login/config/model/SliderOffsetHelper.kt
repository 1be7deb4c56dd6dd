package login.config.model

/**
 * 字号适配：按设置的字号档位调整文字大小（sp）
 */
object SliderOffsetHelper {
    /** 字号档位偏移，0 为标准 */
    var offset: Int = 0

    @JvmStatic
    fun adjust(size: Int): Int = size + offset
}
