package app.util;

import android.text.TextUtils;

import app.pinyin.DensityUtil;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static int dipToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
