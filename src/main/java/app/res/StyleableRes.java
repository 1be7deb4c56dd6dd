package app.res;

public final class StyleableRes {
    public static final int DrawableTextView_textDrawableHeight;
    public static final int DrawableTextView_textDrawableWidth;
    public static final int[] DrawableTextView;

    static {
        DrawableTextView_textDrawableHeight = 0;
        DrawableTextView_textDrawableWidth = 1;
        DrawableTextView = new int[]{2130969466, 2130969467};
    }
}
