/*
 * Holds fixed int values under drawable names. The last two are set in the static block, so unlike
 * the others they are not compile-time constants inlined into callers.
 */
package app.res;

public final class DrawableRes {
    public static final int bg_rect_common_8 = 2131230831;
    public static final int bg_rect_common_w_8 = 2131230832;
    public static final int icon_alert_close = 2131230900;
    public static final int shape_toast_bg_black = 2131231023;
    public static final int shape_toast_bg_white = 2131231024;
    public static final int wui_icon_check_circle;
    public static final int wui_toast_bg_black;

    static {
        wui_icon_check_circle = 2131231045;
        wui_toast_bg_black = 2131231046;
    }
}
