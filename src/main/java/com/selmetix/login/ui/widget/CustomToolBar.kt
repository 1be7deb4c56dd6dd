package com.selmetix.login.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout

/**
 * 标题栏中间的标题，可跑马灯显示
 */
class CustomToolBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val titleView = MarqueeTextView(context, true)
    private var titleTextSize = 0

    init {
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun getTitle(): CharSequence? = titleView.text

    fun setTitleText(title: CharSequence?) {
        titleView.text = title
    }

    fun setTitleFocus(focus: Boolean) {
        titleView.isSelected = focus
    }

    fun setTitleTextColor(color: Int) {
        titleView.setTextColor(color)
    }

    fun setTitleTextSize(size: Int) {
        titleTextSize = size
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
    }

    fun setMarquee(marquee: Boolean) {
        titleView.applyStyle(marquee)
        if (titleTextSize != 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize.toFloat())
        }
    }
}
