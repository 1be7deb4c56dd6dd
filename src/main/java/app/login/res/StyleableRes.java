package app.login.res;

public final class StyleableRes{
    public static final int[] login_actionbar;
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
    public static final int[] login_waveSideBar;
    public static final int login_waveSideBar_login_sidebar_lazy_respond = 0;
    public static final int login_waveSideBar_login_sidebar_max_offset_ui = 1;
    public static final int login_waveSideBar_login_sidebar_position_ui = 2;
    public static final int login_waveSideBar_login_sidebar_text_alignment = 3;
    public static final int login_waveSideBar_login_sidebar_text_color_ui = 4;
    public static final int login_waveSideBar_login_sidebar_text_size_ui = 5;

    static {
        login_actionbar = new int[]{2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969156, 2130969157, 2130969158, 2130969159, 2130969167, 2130969168, 2130969169};
        login_waveSideBar = new int[]{2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166};
    }
}
