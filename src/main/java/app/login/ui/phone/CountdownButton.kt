/*
 * Wraps a text button that, once startCountdown runs, disables itself and a companion verify-code
 * view. It then counts formatted seconds down once per second until both are re-enabled. The live
 * count is kept as a CountdownState in the button's tag under IdRes.login_action. Each run of
 * countdownTask reads that state, stores a new one and reschedules itself. Clicks pass through a
 * static debounce before reaching the caller's listener.
 */
package app.login.ui.phone

import android.view.View
import android.widget.TextView
import app.login.res.ColorRes
import app.login.res.IdRes
import app.util.ClickFilter
import com.blankj.utilcode.util.ColorUtils
import com.selmetix.login.constant.model.ThemeConfig
import login.config.model.SliderOffsetHelper

open class CountdownButton(
    actionButton: TextView,
    verifyCodeSendTxt: TextView?,
    buttonTxt: String,
    onClickListener: View.OnClickListener
) {

    private val actionView: TextView = actionButton
    private val verifyCodeView: TextView? = verifyCodeSendTxt
    private val countdownTask: Runnable

    init {
        actionView.setOnClickListener { v -> debounceClick(onClickListener, v) }
        actionView.setBackgroundResource(ThemeConfig.getTheme().loginBtnBgDrawableResId)
        actionView.setTextColor(ThemeConfig.getLoginTxtColor())
        actionView.textSize = SliderOffsetHelper.adjust(16).toFloat()
        if (buttonTxt.isNotEmpty()) {
            actionView.text = buttonTxt
        }

        // Each tick subtracts one from the tagged state. With 3 seconds left the button shows 2,
        // then 1, and on the third tick reaches 0 and restores buttonTxt. A missing tag ends the
        // chain.
        countdownTask = object : Runnable {
            override fun run() {
                val view = getActionView()
                val state = view.getTag(IdRes.login_action) as CountdownState? ?: return
                val remaining = state.getSecondsLeft() - 1
                if (remaining <= 0) {
                    view.isEnabled = true
                    view.text = buttonTxt
                    getVerifyCodeView()?.isEnabled = true
                    getVerifyCodeView()?.setTextColor(ColorUtils.getColor(ColorRes.login_color_00aec7))
                } else {
                    val text = String.format(state.getFormat(), remaining)
                    view.text = text
                    view.setTag(IdRes.login_action, CountdownState(state.getFormat(), remaining))
                    view.postDelayed(this, 1000L)
                }
            }
        }
    }

    /**
     * Caps the wait at 60 seconds using integer division, so 90000 ms shows 60 and 5500 ms shows
     * 5. Anything under 1000 ms shows 0 and re-enables after one tick.
     */
    fun startCountdown(freezeFormat: String, millis: Long) {
        var seconds = millis / 1000
        if (seconds > 60L) {
            seconds = 60L
        }
        val waitSeconds = seconds.toInt()

        actionView.isEnabled = false
        val text = String.format(freezeFormat, waitSeconds)
        actionView.text = text
        actionView.setTag(IdRes.login_action, CountdownState(freezeFormat, waitSeconds))
        // Drops any tick still pending, so a restart does not run two chains that each decrement
        // the same tag.
        actionView.removeCallbacks(countdownTask)
        actionView.postDelayed(countdownTask, 1000L)
        getVerifyCodeView()?.isEnabled = false
        getVerifyCodeView()?.setTextColor(ColorUtils.getColor(ColorRes.login_color_c6c6c6))
    }

    fun getActionView(): TextView = actionView

    fun getVerifyCodeView(): TextView? = verifyCodeView

    class CountdownState(
        private val format: String,
        private val secondsLeft: Int
    ) {
        fun getSecondsLeft(): Int = secondsLeft
        fun getFormat(): String = format
    }

    companion object {
        /**
         * Swallows the click whenever ClickFilter.isDoubleClick(-1, 3000L) returns true.
         */
        private fun debounceClick(onClickListener: View.OnClickListener, view: View) {
            if (ClickFilter.isDoubleClick(-1, 3000L)) {
                return
            }
            onClickListener.onClick(view)
        }
    }
}
