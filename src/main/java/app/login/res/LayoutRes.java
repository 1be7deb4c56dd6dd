/*
 * Holds the integer ids of the login module's XML layouts as public static final fields. It mixes
 * compile-time constants with blank finals that are filled in by the static initializer. Code that
 * inflates a layout reads the id from here: a constant is inlined into that code, while a blank
 * final is read at runtime after the class initializes.
 */
package app.login.res;

/**
 * 布局资源管理类
 * <p>
 *     本类存放平台资源中的XML布局id
 * </p>
 */
public final class LayoutRes {
    public static final int login_action_bar_view;
    public static final int login_activity_base;
    public static final int login_activity_country_code_select;
    /**
     * Because it is initialized at its declaration, this field is a constant expression usable as
     * a switch case label, which the blank finals are not.
     */
    public static final int login_activity_send_safe_verify_code = 2131492942;
    public static final int login_agreement_web_view;
    public static final int login_base_loading_end = 2131492944;
    public static final int login_dialog_default;
    public static final int login_fragment_binding;
    public static final int login_fragment_check_device;
    public static final int login_fragment_onekey;
    public static final int login_fragment_password;
    public static final int login_fragment_phone;
    public static final int login_fragment_reset_pwd_step1;
    public static final int login_fragment_reset_pwd_step2;
    public static final int login_item_countrycode;
    public static final int login_layout_hide_item_checbox;
    public static final int login_layout_hide_item_txt_group;
    /**
     * The ids ascend in declaration order across both initialization styles, from
     * login_action_bar_view at 2131492939 to logo_activity_hide_settings at 2131492971.
     */
    public static final int login_layout_hide_item_txtbtn = 2131492958;
    public static final int login_layout_onekey_other_login = 2131492959;
    public static final int login_loading_row = 2131492960;
    public static final int login_other_item;
    public static final int login_other_item_text = 2131492963;
    public static final int login_view_account_pwd = 2131492964;
    public static final int login_view_agreement = 2131492965;
    public static final int login_view_logo = 2131492966;
    public static final int login_view_phone_input = 2131492967;
    public static final int login_view_phone_verify = 2131492968;
    public static final int login_view_top;
    public static final int logo_activity_hide_settings;

    static {
        login_action_bar_view = 2131492939;
        login_activity_base = 2131492940;
        login_activity_country_code_select = 2131492941;
        login_agreement_web_view = 2131492943;
        login_dialog_default = 2131492946;
        login_fragment_binding = 2131492947;
        login_fragment_check_device = 2131492948;
        login_fragment_onekey = 2131492949;
        login_fragment_password = 2131492950;
        login_fragment_phone = 2131492951;
        login_fragment_reset_pwd_step1 = 2131492952;
        login_fragment_reset_pwd_step2 = 2131492953;
        login_item_countrycode = 2131492955;
        login_layout_hide_item_checbox = 2131492956;
        login_layout_hide_item_txt_group = 2131492957;
        login_other_item = 2131492962;
        // The numbering skips values, for example login_view_phone_verify is 2131492968 and
        // login_view_top is 2131492970, so an id cannot be inferred from its neighbours.
        login_view_top = 2131492970;
        logo_activity_hide_settings = 2131492971;
    }
}
