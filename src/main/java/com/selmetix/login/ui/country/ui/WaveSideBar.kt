package com.selmetix.login.ui.country.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import app.login.res.StyleableRes

/**
 * 国家列表右侧的字母索引条：按下或滑动到某个字母时通知监听者
 */
class WaveSideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var indexItems: Array<String> = arrayOf()
    private var listener: ((Int, String) -> Unit)? = null
    private var currentIndex = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        var textColor = Color.parseColor("#969696")
        var textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, StyleableRes.login_waveSideBar)
            textColor = array.getColor(StyleableRes.login_waveSideBar_login_sidebar_text_color_ui, textColor)
            textSize = array.getDimension(StyleableRes.login_waveSideBar_login_sidebar_text_size_ui, textSize)
            array.recycle()
        }
        paint.color = textColor
        paint.textSize = textSize
        paint.textAlign = Paint.Align.CENTER
    }

    fun setIndexItems(items: Array<String>) {
        indexItems = items
        requestLayout()
        invalidate()
    }

    fun setOnSelectIndexItemListener(listener: (Int, String) -> Unit) {
        this.listener = listener
    }

    private fun itemHeight(): Float = if (indexItems.isEmpty()) 0f else height.toFloat() / indexItems.size

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = itemHeight()
        indexItems.forEachIndexed { i, s ->
            canvas.drawText(s, width / 2f, h * i + h / 2 - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (indexItems.isEmpty()) {
            return super.onTouchEvent(event)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val index = (event.y / itemHeight()).toInt().coerceIn(0, indexItems.size - 1)
                if (index != currentIndex) {
                    currentIndex = index
                    listener?.invoke(index, indexItems[index])
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                currentIndex = -1
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
