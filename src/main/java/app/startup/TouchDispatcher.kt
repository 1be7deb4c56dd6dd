/*
 * Forwards each MotionEvent to every registered listener in list order.
 */
package app.startup

import android.view.MotionEvent

object TouchDispatcher {

    val listeners: MutableList<TouchListener> = ArrayList()

    fun dispatchTouchEvent(event: MotionEvent) {
        listeners.forEach {
            it.onTouchEvent(event)
        }
    }
}
