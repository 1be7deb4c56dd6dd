package sky.client;

import app.net.ServerGroup;
import app.util.HeaderUtil;

import java.util.HashMap;
import java.util.Map;

public final class SkyRequestInfoDefaults {
    public static Map defaultMap(SkyRequestInfo skyRequestInfo) {
        HashMap<String, ServerGroup> map = new HashMap<>();
        HeaderUtil.getHeaders(map);
        return map;
    }

    public static String defaultName(SkyRequestInfo skyRequestInfo) {
        return skyRequestInfo.getName();
    }

    public static int defaultIndex(SkyRequestInfo skyRequestInfo, int index) {
        return skyRequestInfo.getCommandId();
    }

    public static String defaultKey(SkyRequestInfo skyRequestInfo, int index) {
        return skyRequestInfo.getName();
    }

    public static int defaultCode(SkyRequestInfo skyRequestInfo) {
        return -1;
    }

    public static boolean defaultDisabled(SkyRequestInfo skyRequestInfo) {
        return false;
    }

    public static boolean defaultEnabled(SkyRequestInfo skyRequestInfo) {
        return true;
    }

    public static boolean defaultSupported(SkyRequestInfo skyRequestInfo) {
        return true;
    }
}
