package login.config.model

import android.graphics.Color

/**
 * 人机校验（验证码）页面地址与验证码倒计时按钮的颜色
 */
class CaptchaUrlConfig {
    var url: String = ""
    var finishColor: Int = Color.parseColor("#00aec7")
    var tickColor: Int = Color.parseColor("#c6c6c6")

    fun countdownFinishColor(): Int = finishColor

    fun countdownTickColor(): Int = tickColor
}
