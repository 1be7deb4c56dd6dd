/*
 * A single-line TextView that either scrolls its text as a 16dp marquee or cuts it with an end
 * ellipsis at 14dp. Only the Context constructor lets the caller choose; the XML constructors
 * always use the marquee.
 */
package com.selmetix.login.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

class MarqueeTextView : AppCompatTextView {
    @JvmOverloads
    constructor(context: Context, isMarquee: Boolean = true) : super(context) {
        applyStyle(isMarquee)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyStyle(true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        applyStyle(true)
    }

    fun applyStyle(isMarquee: Boolean) {
        if (isMarquee) {
            this.ellipsize = TextUtils.TruncateAt.MARQUEE
            // A limit of -1 repeats the marquee without end.
            this.marqueeRepeatLimit = -1
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        } else {
            this.ellipsize = TextUtils.TruncateAt.END
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }
        this.maxLines = 1
        this.setSingleLine()
        this.isFocusableInTouchMode = true
        this.isFocusable = true
    }

    /**
     * 始终视为已获得焦点，使跑马灯效果持续生效
     */
    override fun isFocused(): Boolean {
        // TextView only scrolls a marquee while it is focused or selected, so this keeps the text
        // moving when another view holds real focus.
        return true
    }
}
