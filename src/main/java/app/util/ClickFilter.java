package app.util;

public class ClickFilter {
    public static int lastClickId = -1;
    public static long lastClickTime;

    public static boolean isDoubleClick(int i, long j) {
        long now = System.currentTimeMillis();
        long last = lastClickTime;
        if (i == lastClickId && last > 0 && now - last < j) {
            lastClickId = -1;
            return true;
        }
        lastClickTime = now;
        lastClickId = i;
        return false;
    }
}
