/*
 * Style resource ids for the login themes and the privacy dialog, held as fixed integer literals
 * rather than read from R.
 */
package app.login.res;

public final class StyleRes{
    public static final int login_blcak_theme = 2131821291;
    public static final int login_myAppBaseTheme = 2131821292;
    public static final int login_noAnimation = 2131821293;
    public static final int login_title_bar_right_btn_style = 2131821294;
    public static final int login_white_theme = 2131821295;
    public static final int privacy_dialog = 2131821296;
}
