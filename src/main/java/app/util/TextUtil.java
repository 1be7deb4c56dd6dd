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

    public static boolean isSame(String str, String str2) {
        return str != null && str.equals(str2);
    }

    public static boolean isSameIgnoreCase(String str, String str2) {
        return str != null && str.equalsIgnoreCase(str2);
    }

    public static boolean startsWithIgnoreCase(String str, String str2) {
        if (str == null) {
            return false;
        }
        return str.toLowerCase().startsWith(str2);
    }

    public static boolean endsWithIgnoreCase(String str, String str2) {
        if (str == null) {
            return false;
        }
        return str.toLowerCase().endsWith(str2);
    }

    public static boolean containsWithCase(String str, String str2, boolean z) {
        if (z) {
            if (!(str == null || str2 == null || !str.toLowerCase().contains(str2.toLowerCase()))) {
                return true;
            }
        } else if (!(str == null || str2 == null || !str.contains(str2))) {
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
