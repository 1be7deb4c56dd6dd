package app.event.useraction;

import com.selmetix.eagle.useraction.SkyUserAction;
import com.selmetix.eagle.useraction.UserAction;

import java.util.List;

/**
 * Entry for user-action (function id) reports: hands them to {@link UserAction}, which batches
 * them and sends them over Sky.
 */
public class FunctionIdRegistry {

    public static void ensureLoaded() {
        UserAction.getInstance();
    }

    /** The action name reported under a function id key; the key names itself. */
    public static String getFunctionIdName(String key) {
        return key;
    }

    public static void reportFunctionId(String id, SkyUserAction.ParamItem... params) {
        UserAction.getInstance().recordAsync(id, params);
    }

    public static void reportFunctionIdList(String id, List<? extends List<SkyUserAction.ParamItem>> paramsList) {
        UserAction.getInstance().submitBatch(id, (List<List<SkyUserAction.ParamItem>>) paramsList);
    }
}
