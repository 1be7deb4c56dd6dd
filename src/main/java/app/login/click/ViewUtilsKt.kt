/*
 * View helpers for the login screens: a text-change stream for EditText, a color lookup, in-place
 * view sizing and deferred keyboard display.
 */
package app.login.click

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import com.blankj.utilcode.util.KeyboardUtils

/**
 * The emitter is captured only when the shared upstream is first subscribed, so edits made before
 * then are not emitted.
 */
fun EditText.textChanges(): Flowable<String> {
    var emitter: FlowableEmitter<String>? = null
    // LATEST keeps only the newest string for a slow subscriber, and share() lets several
    // subscribers use one emitter.
    return Flowable.create<String>({ emitter = it }, BackpressureStrategy.LATEST)
        .share()
        .also {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    emitter?.onNext(s.toString())
                }
            })
        }
}


fun getColor(context: Context?, id: Int): Int {
    return ContextCompat.getColor(context!!, id)
}

// 设置view的大小
fun <T : View> T.setSize(w: Int, h: Int): T {
    // Views without layout params get plain ViewGroup.LayoutParams; existing params are edited in
    // place and keep their subclass.
    if (layoutParams == null) {
        layoutParams = ViewGroup.LayoutParams(w, h)
    } else {
        layoutParams.height = h
        layoutParams.width = w
    }
    return this
}

fun View.showKeyBoard() {
    // Posting runs focus and keyboard after the current message on the calling thread's looper.
    Handler().post { requestFocusAndShow(this) }
}

private fun requestFocusAndShow(view: View) {
    view.requestFocus()
    KeyboardUtils.showSoftInput(view)
}
