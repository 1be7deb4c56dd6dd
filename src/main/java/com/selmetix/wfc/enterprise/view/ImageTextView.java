/*
 * A checkable button that draws one extra image, placed by a bit mask of sides (1 left, 2 right, 4
 * top, 8 bottom, 0x10 bottom-right corner). Clicks that land on that image can go to a separate
 * listener. The constructor reads sizes and placement from styled attributes. The compound-padding
 * overrides reserve room for the image so the text avoids it, and onDraw recomputes the image
 * bounds before drawing it. Touch handling records the last touch point and uses handler messages
 * 100002 and 100001 to decide whether performClick goes ahead.
 */
package com.selmetix.wfc.enterprise.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatButton;

import app.login.res.ResIds;
import app.util.AppContext;

public class ImageTextView extends AppCompatButton implements Checkable, View.OnClickListener {
    // 处理长按事件的间隔
    public static final long LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    // 最近一次触摸事件的坐标
    public int touchX = -1;
    /**
     * -1 in both coordinates means no recorded touch; performClick resets them after each attempt,
     * so a click with no touch skips the press-timeout check.
     */
    public int touchY = -1;

    /**
     * Backs Checkable; changed through setChecked so the drawable state and the listener stay in
     * step.
     */
    public boolean checked;
    public int imageWidth;// 按钮图像的宽度
    public int imageHeight;// 按钮图像的高度
    /**
     * Bit mask read by layoutButtonImage and the compound-padding overrides; it defaults to 1
     * (left) when the attribute is unset.
     */
    public int imageSite;// 按钮图像放置的位置
    public boolean includeImageSize;// 是否将按钮图像的大小作为当前按钮组件的整体大小的一部分
    public int drawablePadding;// 按钮图像距离四周的坐标
    public ColorFilter colorFilter;// 按钮图像的过滤颜色
    public Drawable buttonDrawable;// 按钮图像
    public OnCheckedChangeListener checkedChangeListener;
    public View.OnClickListener drawableClickListener;// 设置按钮图像上点击事件的监听

    // 选中状态
    public static final int[] CHECKED_STATE = { android.R.attr.state_checked };


    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int buttonSize = 0;

        // Attribute indices used below: 0 button size, 1 drawable, 2 height, 3 padding, 4 site, 5
        // width, 6 include-size flag.
        TypedArray a = context.obtainStyledAttributes(attrs, ResIds.ImageTextView, defStyle, 0);
        // getLayoutDimension with a name throws when the attribute is absent, so a missing button
        // size leaves buttonSize at 0.
        try {
            buttonSize = a.getLayoutDimension(0, "drawableBtnSize");
        } catch (Exception e) {
        }

        // If either width or height is missing, both fall back to the button size, or to
        // WRAP_CONTENT (-2) when none was given; e.g. only drawableBtnSize=24px gives a 24x24
        // image.
        try {
            imageWidth = a.getLayoutDimension(5, "drawableWidth");
            imageHeight = a.getLayoutDimension(2, "drawableHeight");
        } catch (Exception ex) {
            if (buttonSize != 0) {
                imageWidth = imageHeight = buttonSize;
            } else {
                imageWidth = imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        drawablePadding = (int) a.getDimension(3, 0);
        imageSite = a.getInt(4, 1);
        includeImageSize = a.getBoolean(6, true);

        // The drawable is set after the sizes are read so that updateMinSize already sees them;
        // the array is recycled afterwards.
        setButtonDrawable(a.getDrawable(1));
        a.recycle();
    }

    /**
     * The view's minimum size becomes the image size, so it is never measured smaller than the
     * image alone.
     */
    public final void updateMinSize() {
        int minWidth = getButtonImageWidth();
        int minHeight = getButtonImageHeight();

        setMinWidth(minWidth);
        setMinHeight(minHeight);
    }

    /**
     * 绘制按钮图像
     */
    public void drawButtonImage(Canvas canvas, Drawable btnDrawable) {
        if (btnDrawable != null) {
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();
            // Bounds are in content coordinates; translating by the scroll offset keeps the image
            // on the visible area, and the inverse translate restores the canvas for later
            // drawing.
            if (scrollX == 0 && scrollY == 0) {
                btnDrawable.draw(canvas);
            } else {
                canvas.translate(scrollX, scrollY);
                btnDrawable.draw(canvas);
                canvas.translate(-scrollX, -scrollY);
            }
        }
    }

    /**
     * 对按钮图像摆放到的位置进行调整
     */
    public void layoutButtonImage(Drawable btnDrawable) {
        if (btnDrawable != null) {
            int drawableWidth = getButtonImageWidth();
            int drawableHeight = getButtonImageHeight();
            // Bits are handled in the order 1, 2, 4, 8, 0x10, and later ones overwrite left/top.
            // E.g. a 100x40 view with a 20x20 image, padding 4 and site 2 gives top=(40-20)/2=10,
            // left=100-20-4=76, bounds (76,10,96,30). Site 5 (left|top) gives left=4, top=4.
            int top = 0, left = 0;
            if ((imageSite & 1) != 0) { // 左侧
                if (imageSite == 1) { // 只包含左侧，不包含上下左右
                    top = (getHeight() - drawableHeight) / 2;// 布局于垂直居中处
                }
                left += drawablePadding; // left同样需要加上
            }
            if ((imageSite & 2) != 0) { // 右侧
                if (imageSite == 2) { // 只包含右侧，不包含上下左右
                    top = (getHeight() - drawableHeight) / 2;// 布局于垂直居中处
                }
                left = getWidth() - drawableWidth - drawablePadding;
            }
            if ((imageSite & 4) != 0) { // 上侧
                if (imageSite == 4) { // 只包含上侧，不包含上下左右
                    left = (getWidth() - drawableWidth) / 2;// 由于是上侧摆放，因此计算出的默认是按钮图像在自身控件内水平居中的位置
                }
                top += drawablePadding;
            }
            if ((imageSite & 8) != 0) { // 下侧
                if (imageSite == 8) { // 只包含下侧，不包含上下左右
                    left = (getWidth() - drawableWidth) / 2;// 由于是下侧摆放，因此计算出的默认是按钮图像在自身控件内水平居中的位置
                }
                top = getHeight() - drawableHeight - drawablePadding;
            }
            if ((imageSite & 0x10) != 0) { // 右下角
                left = getWidth() - drawableWidth;
                top = getHeight() - drawableHeight;
            }
            btnDrawable.setBounds(left, top, left + drawableWidth, top + drawableHeight);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable d = buttonDrawable;
        if (d != null && d.isStateful()) {
            // Redraws only when setState reports that the image's look changed.
            if (d.setState(getDrawableState())) {
                invalidateDrawable(d);
            }
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return ImageTextView.class.getName();
    }

    /**
     * 获取布局中定义的按钮drawable后面的留白大小
     */
    public int getBtnDrawablePadding() {
        return drawablePadding;
    }

    /**
     * 获取该按钮组件设置的图像drawable
     */
    public Drawable getButtonDrawable() {
        return buttonDrawable;
    }

    /**
     * 获取该按钮组件图像自身的高度
     */
    public int getButtonImageHeight() {
        // WRAP_CONTENT means use the drawable's intrinsic height, or 0 when there is no drawable;
        // width below works the same way.
        if (imageHeight != ViewGroup.LayoutParams.WRAP_CONTENT)
            return imageHeight;
        return buttonDrawable != null ? buttonDrawable.getIntrinsicHeight() : 0;
    }

    /**
     * 获取该按钮组件图像自身的宽度
     */
    public int getButtonImageWidth() {
        if (imageWidth != ViewGroup.LayoutParams.WRAP_CONTENT)
            return imageWidth;
        return buttonDrawable != null ? buttonDrawable.getIntrinsicWidth() : 0;
    }

    @Override
    public int getCompoundPaddingBottom() {
        int p = super.getCompoundPaddingBottom();

        // Top and bottom images add their height whenever their bit is set.
        if (includeImageSize && (imageSite & 8) != 0)
            p += getButtonImageHeight();// 在父类执行的基础上，加上底部图像自身的高度

        return p;
    }

    @Override
    public int getCompoundPaddingLeft() {
        int p = super.getCompoundPaddingLeft();

        // Left and right images add width only when neither the top nor the bottom bit is set, so
        // site 5 reserves top space only.
        if (includeImageSize && (imageSite & 1) != 0
                && (imageSite & 4) == 0
                && (imageSite & 8) == 0)
            p += getButtonImageWidth();// 在父类执行的基础上，加上左侧图像自身的宽度

        return p;
    }

    @Override
    public int getCompoundPaddingRight() {
        int p = super.getCompoundPaddingRight();
        if (includeImageSize && (imageSite & 2) != 0
                && (imageSite & 4) == 0
                && (imageSite & 8) == 0)
            p += getButtonImageWidth();// 在父类执行的基础上，加上右侧图像自身的宽度

        return p;
    }

    @Override
    public int getCompoundPaddingTop() {
        int p = super.getCompoundPaddingTop();

        if (includeImageSize && (imageSite & 4) != 0)
            p += getButtonImageHeight();

        return p;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        final Drawable d = buttonDrawable;
        if (d != null)
            d.jumpToCurrentState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked before the superclass fills the array.
        extraSpace = extraSpace + 1;
        final int[] drawableState = super.onCreateDrawableState(extraSpace);
        if (isChecked())
            mergeDrawableStates(drawableState, CHECKED_STATE);
        return drawableState;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are recomputed on every draw because they depend on the current width and height.
        final Drawable buttonDrawable1 = buttonDrawable;
        layoutButtonImage(buttonDrawable1);
        drawButtonImage(canvas, buttonDrawable1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes still at -1 (MATCH_PARENT) take the measured view size once, then stay fixed at
        // that value.
        if (imageWidth == -1) {
            imageWidth = getMeasuredWidth();
        }
        if (imageHeight == -1) {
            imageHeight = getMeasuredHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The point is stored before super handles the event, so a performClick reached from this
        // touch can test it against the image bounds.
        touchX = (int) event.getX();
        touchY = (int) event.getY();

        boolean press = super.onTouchEvent(event);
        // Action 0 is ACTION_DOWN, 1 ACTION_UP, 3 ACTION_CANCEL. On down, message 100002 is posted
        // with the long-press delay, and performClick goes ahead for this touch only while it is
        // still pending.
        if (0 == event.getAction()) {
            getHandler().sendEmptyMessageDelayed(100002, LONG_PRESS_TIMEOUT);
        } else if (1 == event.getAction() && press) {
            // 认为是click事件，执行performClick
            press = performClick();
        } else if (3 == event.getAction()) {
            // 事件取消时移除长按标记
            getHandler().removeMessages(100002);
        }
        // The touch counts as consumed when a drawable click listener is set or the event was
        // handled.
        return drawableClickListener == null && !press ? false : true;
    }

    @Override
    public boolean performClick() {
        // A pending 100001 means a click ran in the last 50 ms, so of several calls in that window
        // only the first goes ahead.
        if(getHandler().hasMessages(100001))return false;

        boolean handled = false;

        getHandler().sendEmptyMessageDelayed(100001, 50);

        // A touch-driven click whose 100002 is no longer pending (held past the long-press
        // timeout) is dropped, and the stored point is cleared.
        if (touchX != -1 && !getHandler().hasMessages(100002)) {
            touchX = touchY = -1;
            return handled;
        }
        if (drawableClickListener != null) {
            final Drawable buttonDrawable1 = buttonDrawable;
            if (buttonDrawable1 != null && buttonDrawable1.getBounds().contains(touchX, touchY)) {// 认为是在Drawable图像上执行的点击事件
                drawableClickListener.onClick(this);// 点击事件涉及到了图像自身，因此认为该点击事件的处理已经完整，不往下传递事件
                handled = true;
            }
        }
        if (!handled) {// 没有处理点击事件，认为未对Drawable上的事件进行处理，因此调用super传递事件
            handled = super.performClick();
        }

        // Clearing the point means the next call without a fresh touch skips the timeout check.
        touchX = touchY = -1;

        return handled;
    }

    /**
     * 设置按钮图像后面留白的大小，单位像素值
     *
     * @param padding
     *            the amount of the drawable padding
     */
    public void setBtnDrawablePadding(int padding) {
        drawablePadding = padding;
    }

    /**
     * 对当前按钮图像进行设定
     */
    public void setButtonDrawable(int resid) {
        // Resource id 0 clears the image.
        setButtonDrawable(resid != 0 ? AppContext.getDrawable(resid) : null);
    }

    /**
     * 对当前按钮图像的高度进行设定
     *
     * @param height
     *            单位像素
     *
     */
    public void setButtonImageHeight(int height) {
        imageHeight = height;
        // Changing a size updates the minimum size and redraws at once.
        updateMinSize();
        invalidate();
    }

    /**
     * 设置图像摆放的位置
     */
    public void setButtonImageSite(int site) {
        imageSite = site;
        invalidate();
    }

    /**
     * 对当前按钮图像的宽度进行设定
     *
     * @param width
     *            单位像素
     *
     */
    public void setButtonImageWidth(int width) {
        imageWidth = width;
        updateMinSize();
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        // Does nothing when the value is unchanged, so the listener fires only on real changes.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, this.checked);
            }
        }
    }

    /**
     * 设置Drawable图像过滤时的颜色
     */
    public void setColorFilter(int color) {
        // SRC_ATOP paints the color over the drawable's opaque pixels and keeps its alpha.
        setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * 设置drawable图像被点击时的监听器
     *
     * @param l
     *            the Listener
     */
    public void setDrawableClickListener(View.OnClickListener l) {
        drawableClickListener = l;
        // The view registers itself only if no click listener exists; its empty onClick just makes
        // the view clickable so that touches reach performClick.
        if (!hasOnClickListeners()) {
            setOnClickListener(this);
        }
    }

    /**
     * 设置是否将设置的特定位置的图像的大小作为当前组件整体大小的计算中考虑到的部分
     *
     * @param includeButton
     *            boolean
     */
    public void setIsIncludeBtnSize(boolean includeButton) {
        includeImageSize = includeButton;
    }

    /**
     * Register a callback to be invoked when the checked state of this button
     * changes.
     *
     * @param listener
     *            the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Lets invalidation and animation callbacks from the extra image reach this view.
        return super.verifyDrawable(who) || who == buttonDrawable;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Interface definition for a callback to be invoked when the checked state
     * of a compound button changed.
     */
    public static interface OnCheckedChangeListener {

        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param buttonView
         *            The compound button view whose state has changed.
         * @param isChecked
         *            The new checked state of buttonView.
         */
        void onCheckedChanged(ImageTextView buttonView, boolean isChecked);
    }

    /**
     * 给自定义按钮图像添加颜色过滤
     *
     * @param cf
     *            需过滤的颜色滤镜
     */
    public void setColorFilter(ColorFilter cf) {
        colorFilter = cf;
        final Drawable buttonDrawable1 = buttonDrawable;
        // The filter is kept even when there is no drawable, and setButtonDrawable reapplies it to
        // any new image.
        if (buttonDrawable1 != null) {
            // 需要先跟新buttonDrawable，否则有时会占用用一个Drawable实例，导致其他控件也被染色
            buttonDrawable = buttonDrawable1.mutate();
            buttonDrawable.setColorFilter(cf);
        }
    }

    /**
     * 对当前按钮图像进行设定
     */
    public void setButtonDrawable(Drawable d) {
        // The old image is detached (callback cleared, scheduled frames cancelled) before the new
        // one is attached, synced to the drawable state and given the view's visibility.
        if (buttonDrawable != d) {
            if (buttonDrawable != null) {
                buttonDrawable.setCallback(null);
                unscheduleDrawable(buttonDrawable);
            }
            buttonDrawable = d;

            if (d != null) {
                d.setCallback(this);
                if (d.isStateful()) {
                    d.setState(getDrawableState());
                }
                d.setVisible(getVisibility() == VISIBLE, false);
                updateMinSize();
            }
            // Reapplies the stored filter to the new drawable, mutating it first; a null filter
            // clears any filter.
            setColorFilter(colorFilter);
        }
        invalidate();
    }
}
