/*
 * Holds fixed int values under layout names. Three are set in the static block, so they are not
 * compile-time constants and are read from this class at run time.
 */
package app.res;

public final class LayoutRes {
    public static final int fragment_common_dialog = 2131492925;
    public static final int item_card_alert;
    public static final int utils_toast_view = 2131493053;
    public static final int wui_view_toast_icon_horizational;
    public static final int wui_view_toast_icon_vertical;

    static {
        item_card_alert = 2131492935;
        wui_view_toast_icon_horizational = 2131493057;
        wui_view_toast_icon_vertical = 2131493058;
    }
}
