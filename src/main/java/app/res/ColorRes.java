/*
 * Holds fixed int values under color names. Most are compile-time constants that the compiler
 * copies into the classes that use them. toast_text_black is assigned in the static block instead,
 * so it is read from this class at run time and cannot serve as a switch case label.
 */
package app.res;

public final class ColorRes {
    public static final int color_black = 2131099720;
    public static final int color_white = 2131099747;
    public static final int toast_bg_black = 2131100010;
    public static final int toast_icon_black = 2131100011;
    public static final int toast_text_black;
    public static final int utils_toast_bg_black = 2131100018;
    public static final int utils_toast_bg_white = 2131100019;
    public static final int utils_toast_txt_color = 2131100020;
    public static final int wind_chart_color_11 = 2131100027;
    public static final int wind_chart_color_12 = 2131100028;
    public static final int wind_chart_color_13 = 2131100029;
    public static final int wind_chart_color_14 = 2131100030;
    public static final int wind_chart_color_15 = 2131100031;
    public static final int wind_chart_color_16 = 2131100032;
    public static final int wind_chart_color_17 = 2131100033;
    public static final int wind_chart_color_18 = 2131100034;
    public static final int wind_chart_color_19 = 2131100035;
    public static final int wind_chart_color_20 = 2131100036;

    static {
        toast_text_black = 2131100012;
    }
}
