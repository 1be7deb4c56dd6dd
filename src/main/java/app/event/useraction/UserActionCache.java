package app.event.useraction;

import com.selmetix.eagle.useraction.SkyUserAction;
import com.selmetix.util.LiteCache;

import java.util.Vector;

/**
 * Keeps the user actions not yet sent, across restarts, in the app's LiteCache.
 */
public class UserActionCache {

    private static final String KEY = "user_action_pending";

    public static Vector<SkyUserAction.UserActionData> getCachedFunctionIds() {
        return LiteCache.getCacheObject(KEY, Vector.class);
    }

    public static void saveFunctionIds(Vector<SkyUserAction.UserActionData> actions) {
        if (actions != null) {
            LiteCache.saveCacheObject(KEY, actions);
        }
    }
}
