/*
 * Inflates a vertical toast layout into this frame, keeps its root, icon and text views, and sets
 * them through two properties. Setting content shows the text, and setting config applies the
 * background, icon and text color, using a default for each missing value.
 */
package com.example.gradle65app.toast

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.selmetix.enterprise.R
import app.drawable.DrawableHolder

/**
 * 通过 config 配置 Toast 的背景、图标、文字颜色等，调用 setContent 显示消息。
 */
class WuiToastIconVerticalView(mContext: Context, attrs: AttributeSet?) :
    FrameLayout(mContext, attrs) {

    /**
     * Returns the private context field, which holds the constructor's context.
     */
    val mContext: Context
        get() = context

    private val context: Context = mContext
    private val rootLayout: ConstraintLayout
    private val icon: ImageView
    private val contentText: TextView

    /**
     * 提示内容
     */
    var content: String = ""
        set(value) {
            field = value
            // Writing the field and the TextView together keeps the property and the shown text
            // the same.
            contentText.text = value
        }


    /**
     * 背景、图标、字体颜色等配置项
     *
     * @drawable/wui_toast_bg_black
     * @color/toast_text_black
     * @drawable/wui_icon_check_circle
     */
    var config: DrawableHolder? = null
        set(value) {
            // Each value falls back on its own, so a holder with only resId set still gets the
            // default icon and text color.
            val drawableResId: Int = value?.resId ?: R.drawable.wui_toast_bg_black
            val textColorRes = value?.textColor ?: ContextCompat.getColor(context, R.color.toast_text_black)
            val iconRes = value?.icon ?: ContextCompat.getDrawable(context, R.drawable.wui_icon_check_circle)

            rootLayout.setBackgroundResource(drawableResId)
            icon.setImageDrawable(iconRes)
            contentText.setTextColor(textColorRes.toInt())

            val ratio = value?.ratio
        }

    init {
        // Attaching to this view puts the layout in place before the findViewById calls below look
        // for its ids.
        LayoutInflater.from(mContext)
            .inflate(R.layout.wui_view_toast_icon_vertical, this, true)

        rootLayout = findViewById(R.id.root_toast_vertical)
        icon = findViewById(R.id.iv_icon_vertical)
        contentText = findViewById(R.id.tv_content)
    }
}
