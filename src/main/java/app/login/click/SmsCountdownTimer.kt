package app.login.click

import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.login.status.LoginLanguage

/**
 * 发送验证码按钮的 60 秒倒计时；结束时间按 countdownId 保存，页面重建后可以继续
 */
object SmsCountdownTimer {
    private const val COUNTDOWN_MILLIS = 60_000L
    private val endTimes = HashMap<Int, Long>()

    class Builder(val textView: TextView) {
        var finishTextColor: Int = textView.currentTextColor
        var tickTextColor: Int = textView.currentTextColor
        val finishText: CharSequence = textView.text
    }

    @JvmStatic
    fun startCountdown(countdownId: Int, lifecycle: Lifecycle, builder: Builder) {
        endTimes[countdownId] = System.currentTimeMillis() + COUNTDOWN_MILLIS
        resumeCountdown(countdownId, lifecycle, builder)
    }

    @JvmStatic
    fun resumeCountdown(countdownId: Int, lifecycle: Lifecycle, builder: Builder) {
        val view = builder.textView
        val tick = object : Runnable {
            override fun run() {
                val left = ((endTimes[countdownId] ?: 0L) - System.currentTimeMillis() + 999) / 1000
                if (left <= 0) {
                    endTimes.remove(countdownId)
                    view.isEnabled = true
                    view.text = builder.finishText
                    view.setTextColor(builder.finishTextColor)
                } else {
                    view.isEnabled = false
                    view.text = LoginLanguage.pick("${left}秒后重发", "Resend in ${left}s")
                    view.setTextColor(builder.tickTextColor)
                    view.postDelayed(this, 1000L)
                }
            }
        }
        if (endTimes.containsKey(countdownId)) {
            tick.run()
        }
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                view.removeCallbacks(tick)
            }
        })
    }

    @JvmStatic
    fun clearCountdown(countdownId: Int) {
        endTimes.remove(countdownId)
    }
}
