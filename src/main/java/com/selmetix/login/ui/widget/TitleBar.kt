/*
 * Provides a title bar view that inflates a fixed layout, looks up its child views into lateinit
 * fields, and makes the back icon finish the hosting Activity. When the view is built from XML, it
 * also reads styled attributes to set the title, colors, right-button texts, back-icon visibility
 * and divider visibility. Inflation has to happen before binding, and binding before any click
 * wiring or attribute reads, because everything after it uses the bound fields. The public setters
 * then pass their values straight to the bound child views.
 */
package com.selmetix.login.ui.widget

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.login.res.IdRes
import app.login.res.LayoutRes
import app.login.res.StyleableRes
import com.selmetix.login.constant.model.ThemeConfig

class TitleBar : RelativeLayout {
    lateinit var iconBack: ImageView
    lateinit var toolbarLayout: RelativeLayout
    lateinit var toolBar: CustomToolBar
    lateinit var rightBtn1: TextView
    lateinit var rightBtn2: TextView
    lateinit var rightImg: ImageView
    lateinit var dividerLine: View
    lateinit var leftImg: ImageView

    /**
     * The code-only constructor inflates and binds like init but never calls applyAttributes, so
     * no theme background, title color or divider default is applied.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(LayoutRes.login_action_bar_view, this, true)
        bindViews(getContext())
        bindIconBackClick(getContext())
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    /**
     * Touching any lateinit field before bindViews throws UninitializedPropertyAccessException, so
     * inflation and binding must come first.
     */
    fun init(context: Context, attrs: AttributeSet) {
        LayoutInflater.from(context).inflate(LayoutRes.login_action_bar_view, this, true)
        bindViews(context)
        bindIconBackClick(context)
        applyAttributes(context, attrs)
    }

    /**
     * Each lookup assumes the inflated layout contains that id; the context argument is unused.
     */
    fun bindViews(context: Context) {
        toolBar = findViewById(IdRes.toolbar)
        iconBack = findViewById(IdRes.icon_back)
        toolbarLayout = findViewById(IdRes.toolbarLayout)
        rightBtn1 = findViewById(IdRes.right_btn_1)
        rightBtn2 = findViewById(IdRes.right_btn_2)
        rightImg = findViewById(IdRes.right_img)
        dividerLine = findViewById(IdRes.divider_line)
        leftImg = findViewById(IdRes.left_img)
    }

    /**
     * A null listener leaves any earlier click listener in place, while the image is always set
     * and shown.
     */
    fun setLeftImage(resId: Int, listener: OnClickListener?) {
        listener?.let { leftImg.setOnClickListener(it) }
        leftImg.setImageResource(resId)
        leftImg.visibility = VISIBLE
    }

    fun applyAttributes(context: Context, attrs: AttributeSet) {
        val a: TypedArray = context.obtainStyledAttributes(attrs, StyleableRes.login_actionbar)
        a.getString(StyleableRes.login_actionbar_login_titleText)?.let {
            title = it
        }

        // The super constructor has already applied any android:background from XML, so the theme
        // color is only a fallback.
        if (background == null) {
            setBackgroundColor(ThemeConfig.getBgColor())
        }

        // A size of 0 counts as unset and leaves the toolbar's own size; a value such as 18 is
        // passed through unchanged.
        a.getInt(StyleableRes.login_actionbar_login_titleTextSize, 0).let {
            if (it != 0) {
                toolBar.setTitleTextSize(it)
            }
        }

        // Marquee stays on unless the attribute is explicitly false.
        a.getBoolean(StyleableRes.login_actionbar_login_isMarquee, true).let {
            toolBar.setMarquee(it)
        }

        // The theme's normal text color is the shared fallback for the title and for both
        // right-button colors.
        ThemeConfig.getNormalTxtColor().let {
            a.getColor(StyleableRes.login_actionbar_login_titleTxtColor, it).let { resultColor ->
                toolBar.setTitleTextColor(resultColor)
            }

            if (a.getBoolean(StyleableRes.login_actionbar_login_iconBackVisible, true)) {
                iconBack.visibility = VISIBLE
            } else {
                iconBack.visibility = GONE
            }

            // Null or empty text keeps whatever text the layout already shows.
            a.getString(StyleableRes.login_actionbar_login_rightBtn1Text).let { text ->
                if (!TextUtils.isEmpty(text)) rightBtn1.text = text
            }

            a.getString(StyleableRes.login_actionbar_login_rightBtn2Text).let { text ->
                if (!TextUtils.isEmpty(text)) rightBtn2.text = text
            }

            val color1: Int = a.getColor(StyleableRes.login_actionbar_login_rightBtn1Color, it)
            rightBtn1.setTextColor(color1)
            val color2: Int = a.getColor(StyleableRes.login_actionbar_login_rightBtn2Color, it)
            rightBtn2.setTextColor(color2)
        }

        // The divider is shown unless the attribute turns it off.
        setShowDivider(a.getBoolean(StyleableRes.login_actionbar_login_isShowDivider, true))

        // The TypedArray is recycled only after its last read, so any new read must go above this
        // call.
        a.recycle()
    }

    /**
     * The lambda keeps the construction context, so a wrapper that is not itself an Activity makes
     * the back tap do nothing.
     */
    fun bindIconBackClick(context: Context) {
        iconBack.setOnClickListener { v -> finishActivity(context, v) }
    }

    /**
     * There is no backing field; reads and writes go through the toolbar.
     */
    var title: CharSequence?
        get() = toolBar.getTitle()
        set(title) {
            toolBar.setTitleText(title)
        }

    fun setTitleFocus(focus: Boolean) {
        toolBar.setTitleFocus(focus)
    }

    fun setTitleColor(color: Int) {
        toolBar.setTitleTextColor(color)
    }

    /**
     * Expects View.VISIBLE, INVISIBLE or GONE.
     */
    fun setIconBackVisible(visible: Int) {
        iconBack.visibility = visible
    }

    fun setIconBackOnclickListener(listener: OnClickListener?) {
        iconBack.setOnClickListener(listener)
    }

    fun setRightBtn1Text(text: String?) {
        rightBtn1.text = text
    }

    /**
     * rid goes to setBackgroundColor, so it must be a color value, and it colors the inner
     * toolbarLayout rather than this view.
     */
    fun setBackground(rid: Int) {
        toolbarLayout.setBackgroundColor(rid)
    }

    fun setRightBtn2Text(resId: Int) {
        rightBtn2.setText(resId)
    }

    fun setRightBtn2Text(text: String?) {
        rightBtn2.text = text
    }

    fun setRightBtn1OnclickListener(listener: OnClickListener?) {
        rightBtn1.setOnClickListener(listener)
    }

    fun setRightBtn1Bg(rid: Int) {
        rightBtn1.setBackgroundResource(rid)
    }

    fun setRightBtn2Color(color: Int) {
        rightBtn2.setTextColor(color)
    }

    /**
     * The size is applied in scaled pixels, so 14 means 14sp.
     */
    fun setBtn2TextSize(size: Int) {
        rightBtn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    fun setRightBtn2OnclickListener(listener: OnClickListener) {
        rightBtn2.setOnClickListener(listener)
    }

    fun setRightBtn2Visible(visible: Int) {
        rightBtn2.visibility = visible
    }

    fun setRightBtn1Visible(visible: Int) {
        rightBtn1.visibility = visible
    }

    fun setShowDivider(isShow: Boolean) {
        dividerLine.visibility = if (isShow) VISIBLE else GONE
    }

    companion object {
        /**
         * Static for Java callers; the view argument is ignored.
         */
        @JvmStatic
        fun finishActivity(context: Context, @Suppress("UNUSED_PARAMETER") v: View?) {
            if (context is Activity) {
                context.finish()
            }
        }
    }
}
