package app.login.click

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * 通过窗口可见区域的变化判断软键盘弹出与隐藏
 */
class KeyboardHeightWatcher(activity: Activity?) {

    interface KeyboardListener {
        fun onKeyboardShown(heightPixels: Int)

        fun onKeyboardHidden()
    }

    private val listeners = ArrayList<KeyboardListener>()
    private var shown = false

    init {
        val rootView = activity?.window?.decorView
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val keyboardHeight = rootView.height - rect.bottom
            if (keyboardHeight > rootView.height / 4) {
                if (!shown) {
                    shown = true
                    listeners.forEach { it.onKeyboardShown(keyboardHeight) }
                }
            } else if (shown) {
                shown = false
                listeners.forEach { it.onKeyboardHidden() }
            }
        })
    }

    fun addListener(listener: KeyboardListener) {
        listeners.add(listener)
    }
}
