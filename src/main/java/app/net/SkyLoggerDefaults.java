package app.net;

import com.selmetix.sky.ISkyLogger;
import com.selmetix.sky.api.data.SkyMessage;

public final class SkyLoggerDefaults {
    public static void setSite(ISkyLogger logger, String site) {
    }

    public static void recordRequestInfo(ISkyLogger logger, int appId, long uid, String encrypt, int id, int type) {
    }

    public static void recordResponseInfo(ISkyLogger logger, SkyMessage msg, int size) {
    }

    public static void clearRecord(ISkyLogger logger) {
    }

    public static void postRecordAfterLogin(ISkyLogger logger, String reason) {
    }
}
