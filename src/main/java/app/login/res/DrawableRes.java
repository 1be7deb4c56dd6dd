/*
 * Holds integer drawable resource ids for the login screens as public static final fields. Some
 * are compile-time constants. The rest are blank finals assigned in the static initializer, so
 * they are ordinary fields that are read at runtime and trigger class initialization on first use.
 * Every value must match the id in the platform resources it names.
 */
package app.login.res;

/**
 * Drawable资源管理类
 * <p>
 * 本类存放平台资源中的Drawable类型资源id.
 */
public final class DrawableRes {
    /**
     * A constant like this is copied into each referencing class at compile time, so changing its
     * value only takes effect in callers that are recompiled.
     */
    public static final int ic_baifeng_launcher = 2131230881;
    /**
     * This is a blank final, definitely assigned exactly once in the static block below. Dropping
     * that assignment, or adding a second one, fails compilation.
     */
    public static final int login_auth_login_b;
    public static final int login_auth_login_w;
    public static final int login_bg_all_radius = 2131230925;
    public static final int login_bg_black = 2131230926;
    public static final int login_bg_frame_blue = 2131230927;
    public static final int login_bg_password_showbt_state = 2131230928;
    public static final int login_bg_shape_search_black;
    public static final int login_bg_shape_search_white;
    /**
     * Values rise in declaration order. For example, login_bg_white is 2131230931 and the next
     * field, login_btn_bg_blue_00aec7, is 2131230932, but each id must still come from the
     * resource table rather than from its position.
     */
    public static final int login_bg_white = 2131230931;
    public static final int login_btn_bg_blue_00aec7;
    public static final int login_btn_bg_gray_999999;
    public static final int login_btn_blue = 2131230934;
    public static final int login_btn_blue_disable = 2131230935;
    public static final int login_btn_blue_pressed = 2131230936;
    public static final int login_btn_normal = 2131230937;
    public static final int login_check_circle = 2131230939;
    public static final int login_check_circle_filled = 2131230940;
    public static final int login_checkbox_style;
    public static final int login_close_x = 2131230942;
    public static final int login_code_login_b;
    public static final int login_code_login_w;
    public static final int login_dialog_bg_black;
    public static final int login_dialog_bg_white;
    public static final int login_dialog_round_edge = 2131230947;
    public static final int login_down_arrow = 2131230948;
    public static final int login_edit_bg_line_black = 2131230949;
    public static final int login_edit_bg_line_w = 2131230950;
    public static final int login_email_click_b;
    public static final int login_email_click_w;
    public static final int login_icon_delete = 2131230953;
    public static final int login_icon_down = 2131230954;
    public static final int login_icon_launcher;
    public static final int login_login_back = 2131230956;
    public static final int login_onekey_login_b;
    public static final int login_onekey_login_w;
    public static final int login_privacy_agree_btn_bg = 2131230959;
    public static final int login_privacy_reject_btn_bg = 2131230960;
    /**
     * Ids are not always contiguous: login_privacy_reject_btn_bg is 2131230960 and
     * login_search_thin is 2131230962.
     */
    public static final int login_search_thin = 2131230962;
    public static final int login_shape_toast_bg_black;
    public static final int login_shape_toast_bg_white;
    public static final int login_showpw = 2131230965;
    public static final int login_unshowpw = 2131230966;
    public static final int login_wx_app_logo = 2131230967;
    /**
     * This is the last and highest id in the class, well above the run of login_ entries.
     */
    public static final int peacall_red = 2131231010;

    static {
        login_auth_login_b = 2131230923;
        login_auth_login_w = 2131230924;
        login_bg_shape_search_black = 2131230929;
        login_bg_shape_search_white = 2131230930;
        login_btn_bg_blue_00aec7 = 2131230932;
        login_btn_bg_gray_999999 = 2131230933;
        login_checkbox_style = 2131230941;
        login_code_login_b = 2131230943;
        login_code_login_w = 2131230944;
        login_dialog_bg_black = 2131230945;
        login_dialog_bg_white = 2131230946;
        login_email_click_b = 2131230951;
        login_email_click_w = 2131230952;
        login_icon_launcher = 2131230955;
        login_onekey_login_b = 2131230957;
        login_onekey_login_w = 2131230958;
        login_shape_toast_bg_black = 2131230963;
        login_shape_toast_bg_white = 2131230964;
    }
}
