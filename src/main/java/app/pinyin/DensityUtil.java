package app.pinyin;

import android.content.res.Resources;

public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dpToPx(float dp) {
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * 布局属性中的尺寸（如 "-1"、"-2"、"48.0dip"、"20px"）转为像素；-1/-2 原样返回（match_parent/wrap_content）
     */
    public static int parseDimension(String value) {
        if (value == null || value.length() == 0) {
            return -2;
        }
        try {
            if (value.endsWith("dip")) {
                return dpToPx(Float.parseFloat(value.substring(0, value.length() - 3)));
            }
            if (value.endsWith("dp")) {
                return dpToPx(Float.parseFloat(value.substring(0, value.length() - 2)));
            }
            if (value.endsWith("px")) {
                return (int) Float.parseFloat(value.substring(0, value.length() - 2));
            }
            return (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return -2;
        }
    }
}
