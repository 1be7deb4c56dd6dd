/*
 * Receives each touch event that TouchDispatcher forwards.
 */
package app.startup

import android.view.MotionEvent

interface TouchListener {
    fun onTouchEvent(event: MotionEvent)
}
