/*
 * Exposes the DrawableTextView attribute array from R.styleable together with two indices into it:
 * 0 for textDrawableHeight and 1 for textDrawableWidth.
 */
package app.res;

import com.selmetix.enterprise.R;

public final class StyleableRes {
    public static final int DrawableTextView_textDrawableHeight;
    public static final int DrawableTextView_textDrawableWidth;
    public static final int[] DrawableTextView;

    static {
        DrawableTextView_textDrawableHeight = 0;
        DrawableTextView_textDrawableWidth = 1;
        DrawableTextView = R.styleable.DrawableTextView;
    }
}
