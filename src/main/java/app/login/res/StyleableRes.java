/*
 * Exposes the login_actionbar and login_waveSideBar styleable attribute arrays along with index
 * constants. Each index is a position inside its array and is used to read that attribute from the
 * values obtained with the array. The arrays are copied from R.styleable when the class
 * initialises.
 */
package app.login.res;

import com.selmetix.enterprise.R;

public final class StyleableRes{
    /**
     * Assigned in the static block, since the value comes from R at run time.
     */
    public static final int[] login_actionbar;
    /**
     * Indices 0 to 11 follow the order of attributes in login_actionbar.
     */
    public static final int login_actionbar_login_iconBackColor = 0;
    public static final int login_actionbar_login_iconBackText = 1;
    public static final int login_actionbar_login_iconBackVisible = 2;
    public static final int login_actionbar_login_isMarquee = 3;
    public static final int login_actionbar_login_isShowDivider = 4;
    public static final int login_actionbar_login_rightBtn1Color = 5;
    public static final int login_actionbar_login_rightBtn1Text = 6;
    public static final int login_actionbar_login_rightBtn2Color = 7;
    public static final int login_actionbar_login_rightBtn2Text = 8;
    public static final int login_actionbar_login_titleText = 9;
    public static final int login_actionbar_login_titleTextSize = 10;
    public static final int login_actionbar_login_titleTxtColor = 11;
    /**
     * Indices 0 to 5 address login_waveSideBar in the same way.
     */
    public static final int[] login_waveSideBar;
    public static final int login_waveSideBar_login_sidebar_lazy_respond = 0;
    public static final int login_waveSideBar_login_sidebar_max_offset_ui = 1;
    public static final int login_waveSideBar_login_sidebar_position_ui = 2;
    public static final int login_waveSideBar_login_sidebar_text_alignment = 3;
    public static final int login_waveSideBar_login_sidebar_text_color_ui = 4;
    public static final int login_waveSideBar_login_sidebar_text_size_ui = 5;

    static {
        login_actionbar = R.styleable.login_actionbar;
        login_waveSideBar = R.styleable.login_waveSideBar;
    }
}
