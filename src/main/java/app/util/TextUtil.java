package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.text.SimpleDateFormat;

import app.pinyin.DensityUtil;

public class TextUtil {
    static {
        new ThreadLocal<SimpleDateFormat>() {
            @Override
            public SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd");
            }
        };
        new ThreadLocal<SimpleDateFormat>() {
            @Override
            public SimpleDateFormat initialValue() {
                return new SimpleDateFormat("HH:mm");
            }
        };
        new ThreadLocal<SimpleDateFormat>() {
            @Override
            public SimpleDateFormat initialValue() {
                return new SimpleDateFormat("MM-dd");
            }
        };
    }

    @Deprecated
    public static int dpToPx(float f) {
        return DensityUtil.dpToPx(f);
    }

    public static boolean isSame(String text, String other) {
        return text != null && text.equals(other);
    }

    public static boolean isSameIgnoreCase(String text, String other) {
        return text != null && text.equalsIgnoreCase(other);
    }

    public static boolean startsWithIgnoreCase(String text, String other) {
        if (text == null) {
            return false;
        }
        return text.toLowerCase().startsWith(other);
    }

    public static boolean endsWithIgnoreCase(String text, String other) {
        if (text == null) {
            return false;
        }
        return text.toLowerCase().endsWith(other);
    }

    public static boolean containsWithCase(String text, String other, boolean ignoreCase) {
        if (ignoreCase) {
            if (!(text == null || other == null || !text.toLowerCase().contains(other.toLowerCase()))) {
                return true;
            }
        } else if (!(text == null || other == null || !text.contains(other))) {
            return true;
        }
        return false;
    }

    public static String getStringRes(Context context, int resId) {
        if (context == null) {
            return "";
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return "";
        }
        return resources.getString(resId);
    }

    public static int parseInt(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception unused) {
            return 0;
        }
    }

    public static int parseIntOr(String str, int defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception unused) {
            return defaultValue;
        }
    }

    public static long parseLongOr(String str, long defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(str);
        } catch (Exception unused) {
            return defaultValue;
        }
    }
}
