package app.util;

public final class StringUtil {
    public static boolean containsText(String str, String text) {
        return str != null && str.contains(text);
    }

    public static boolean isSame(String str, String text) {
        return str != null && str.equals(text);
    }

    public static boolean isSameIgnoreCase(String str, String text) {
        return str != null && str.equalsIgnoreCase(text);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
