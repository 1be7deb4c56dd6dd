package app.util;

public class ClickFilter {
    public static int lastClickId = -1;
    public static long lastClickTime;

    public static boolean isDoubleClick(int clickId, long intervalMs) {
        long now = System.currentTimeMillis();
        long last = lastClickTime;
        if (clickId == lastClickId && last > 0 && now - last < intervalMs) {
            lastClickId = -1;
            return true;
        }
        lastClickTime = now;
        lastClickId = clickId;
        return false;
    }
}
