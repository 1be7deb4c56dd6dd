package app.util;

import android.content.Context;

import com.blankj.utilcode.util.ProcessUtils;

public final class ContextUtils {

    private ContextUtils() {
    }

    /** 当前进程名 */
    public static String getSafeProcessName(Context context) {
        return ProcessUtils.getCurrentProcessName();
    }
}
