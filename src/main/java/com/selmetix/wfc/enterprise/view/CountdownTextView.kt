/*
 * Runs a 60-second countdown in a text view off an RxJava interval observed on the main thread;
 * startCountdown locks clicks and starts it, finishCountdown stops it.
 */
package com.selmetix.wfc.enterprise.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class CountdownTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var timerDisposable: Disposable? = null
    private var countdownSeconds = 60


    fun startCountdown() {
        isClickable = false
        countdownSeconds = 60
        this.text = "${countdownSeconds}秒"

        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { aLong ->
                val secondsRemaining = countdownSeconds - aLong - 1
                // Tick aLong starts at 0 one second in, so the label goes 60, 59, … 1; at aLong 59
                // the result is 0 and the countdown ends.
                if (secondsRemaining <= 0) {
                    finishCountdown(true)  // Countdown finished
                } else {
                    this.text = "${secondsRemaining}秒"
                }
            }
    }


    /**
     * With the default false it only disposes the timer, leaving the view unclickable and its text
     * unchanged.
     */
    fun finishCountdown(isClickableAfter: Boolean = false) {
        timerDisposable?.dispose()
        if (isClickableAfter) {
            isClickable = true
            this.text = "重新发送"
        }
    }
}
