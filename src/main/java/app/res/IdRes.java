/*
 * Holds fixed int values under view id names. Six of them are assigned in the static block rather
 * than at declaration, so they are not compile-time constants. Other classes read them from here
 * at run time and cannot use them as switch case labels.
 */
package app.res;

public final class IdRes {
    public static final int alert_tv_message = 2131296331;
    public static final int btn_layout = 2131296361;
    public static final int btn_line = 2131296362;
    public static final int cancel = 2131296370;
    public static final int card_alert_layout;
    public static final int conform = 2131296397;
    public static final int content = 2131296401;
    public static final int iv_future_close_msg = 2131296544;
    public static final int iv_icon_horizational;
    public static final int iv_icon_vertical;
    public static final int line = 2131296558;
    public static final int root_toast_horizational;
    public static final int root_toast_vertical;
    public static final int title = 2131296852;
    public static final int tv_content;
    public static final int utvBottomIconView = 2131296889;
    public static final int utvLeftIconView = 2131296890;
    public static final int utvRightIconView = 2131296891;
    public static final int utvTopIconView = 2131296892;

    static {
        card_alert_layout = 2131296373;
        iv_icon_horizational = 2131296545;
        iv_icon_vertical = 2131296546;
        root_toast_horizational = 2131296739;
        root_toast_vertical = 2131296740;
        tv_content = 2131296875;
    }
}
