/*
 * Keeps one alert card on screen across activities. On each activity resume it moves a card from a
 * pool of three into that window's decor view and replays the stored message; on stop it removes
 * any pooled card from that window. The pool is inflated on the first attach, and later attaches
 * rotate to the next card in round-robin order. showMessage shows the message on the current card,
 * then schedules a slide-out 300 ms before the end time, which slideOutIfCurrent runs only if that
 * message is still current. The pending message and its times live in public fields that attach
 * reads but showMessage never writes.
 */
package app.alert

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import app.startup.ActivityStack
import app.bridge.AppInitializer
import app.log.LogHelper
import app.res.IdRes
import app.res.LayoutRes
import com.selmetix.util.globalalertmanager.CardAlertView
import java.lang.ref.WeakReference

@SuppressLint("StaticFieldLeak")
object GlobalAlertManager {
    /**
     * Filled with three inflated cards on the first attach and reused after that; empty until
     * then.
     */
    val alertViews: MutableList<CardAlertView> = mutableListOf()
    /**
     * The card last added to a window, and the anchor from which the next pooled card is picked.
     */
    var currentView: CardAlertView? = null
    var pendingMessage: String = ""
    var displayStartTime: Long = 0L
    var displayEndTime: Long = 0L
    /**
     * Held weakly, so get() can return null once the window is collected; attach then skips
     * detaching from it.
     */
    var containerRef: WeakReference<Window>? = null

    /**
     * Runs on first access of the object. Of the lifecycle events, only resume and stop act on
     * windows; pause is only logged.
     */
    init {
        ActivityStack.addCallback(object : AppInitializer.ActivityCallback() {
            override fun onCreated(activity: Activity) {
                super.onCreated(activity)
            }

            override fun onStarted(activity: Activity) {
                super.onStarted(activity)
            }

            override fun onResume(activity: Activity) {
                super.onResume(activity)
                attachToWindow(activity.window)
                LogHelper.info("onResume")
            }

            override fun onPaused(activity: Activity) {
                super.onPaused(activity)
                LogHelper.info("onPaused")
            }

            override fun onStopped(activity: Activity) {
                super.onStopped(activity)
                detachFromWindow(activity.window)
                LogHelper.info("onStopped")
            }
        })
    }

    fun attachToWindow(window: Window) {
        // Removes pooled cards from the previous window first, because addView below needs a card
        // that has no parent.
        containerRef?.get()?.let {
            detachFromWindow(it)
        }
        containerRef = WeakReference(window)
        // 获取Window的装饰容器（根容器）
        val container = window.decorView as FrameLayout
        if (alertViews.isNotEmpty()) {
            // With three cards and the current one at index 2, (2 + 1) % 3 gives 0. A null or
            // unlisted current card gives -1 + 1 = 0.
            val nextIndex = (alertViews.indexOf(currentView) + 1) % alertViews.size
            currentView = alertViews[nextIndex]
            currentView?.tag = "${nextIndex}"
            currentView?.setOnClickListener {
                onNextViewClick(it)
            }
        } else {
            for (i in 0 until 3) {
                val viewRef = LayoutInflater.from(AppInitializer.application)
                    .inflate(LayoutRes.item_card_alert, container, false)
                    .findViewById<CardAlertView>(IdRes.card_alert_layout)
                alertViews.add(viewRef)
            }
            currentView = alertViews[0]
            currentView?.tag = "0"
            currentView?.setOnClickListener {
                onFirstViewClick(it)
            }
        }
        LogHelper.info("View :${currentView} belone to window ${window}")
        // 添加到容器中
        val layoutConfig = (currentView as AlertView).getLayoutConfig()
        container.addView(currentView, layoutConfig)
        // Replays the stored message on the new window. A message that began more than 50 ms ago
        // appears in place without sliding in.
        showMessage(pendingMessage, displayStartTime, displayEndTime)
    }


    fun onFirstViewClick(view: View) {
    }

    fun onNextViewClick(view: View) {
    }

    // 显示新消息
    fun showMessage(message: String, startTime: Long, endTime: Long) {
        val view = currentView ?: return // 无视图直接返回
        val nowTime = System.currentTimeMillis()
        var remainDuration = endTime - nowTime
        LogHelper.info("Start new RemainTime is: ${remainDuration} view is ${view.tag}")
        // Shows only a non-empty message whose end time is still ahead. Anything else hides the
        // card, including clearMessage's zero end time.
        if (remainDuration > 0 && message.length > 0) {
            view.setupMessage(message)
            view.visibility = View.VISIBLE
            // Cancels any slide already running, so it cannot override the translation set below.
            view.animate().cancel()
            val layoutConfig = view.getLayoutConfig()
            // The slide distance covers the card plus its top margin, so the card starts fully
            // above its resting position.
            val viewHeight = (layoutConfig.height + layoutConfig.topMargin).toFloat()
            if (System.currentTimeMillis() - startTime < 50L) {
                // 刚开始显示的新消息：先置于视图外，再滑入
                view.translationY = -viewHeight
                view.animate().setDuration(300).translationY(0f).start()
            } else {
                view.translationY = 0f
            }
            // Fires 300 ms before endTime, so the 300 ms slide-out ends at endTime; for example,
            // 5000 ms left gives a 4700 ms delay.
            view.postDelayed({
                slideOutIfCurrent(endTime, view, viewHeight)
            }, remainDuration - 300)
        } else {
            view.visibility = View.GONE
            view.animate().cancel()
        }
    }

    fun slideOutIfCurrent(endTime: Long, view: CardAlertView, viewHeight: Float) {
        // Skips the slide-out if the end time has passed, if a newer message changed
        // displayEndTime, or if the card has left its window.
        if (endTime > System.currentTimeMillis() && endTime == displayEndTime
            && view.isAttachedToWindow
        ) {
            view.animate().setDuration(300).translationY(-viewHeight).start()
        }
    }

    fun clearMessage() {
        showMessage("", 0L, 0L)
    }

    fun detachFromWindow(window: Window) {
        // A decor view that is not a FrameLayout yields null here, and nothing is removed.
        val container = window.decorView as? FrameLayout
        for (item in alertViews) {
            val index = container?.indexOfChild(item) ?: -1
            if (index != -1) {
                container?.removeView(item)
            }
        }
    }
}
