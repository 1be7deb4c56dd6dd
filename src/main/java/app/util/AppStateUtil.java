package app.util;

import android.app.Activity;
import android.content.Context;

import app.bridge.AppContext;
import app.base.common.util.AppInfo;
import app.dialog.Cancelable;
import app.startup.ActivityStack;

public class AppStateUtil {
    public static boolean shouldBlock(boolean allowUntouchable) {
        if (isSafeEnv(AppContext.application)) {
            return true;
        }
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (allowUntouchable && (activity instanceof Cancelable) && ((Cancelable) activity).isCancelable()) {
            return true;
        }
        return false;
    }

    public static boolean isOnMaskPage() {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if ((activity instanceof Cancelable) && ((Cancelable) activity).isCancelable()) {
            return true;
        }
        return false;
    }

    public static boolean isSafeEnv(Context context) {
        return !AppInfo.isEnabled();
    }
}
