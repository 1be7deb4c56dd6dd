package app.diag2;

import android.text.TextUtils;

/**
 * Reports on the environment: whether an HTTP proxy is set (unless allowed) and whether a hooking
 * framework (Xposed, Substrate) shows on the given stack.
 */
public final class EnvironmentReporter {
    private static final String[] HOOK_MARKS = {"de.robv.android.xposed", "com.saurik.substrate"};

    private EnvironmentReporter() {
    }

    public static SafeResult getReport(boolean allowProxy, StackTraceElement[] stack) {
        boolean proxy = !allowProxy && !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
        boolean hook = false;
        if (stack != null) {
            for (StackTraceElement element : stack) {
                for (String mark : HOOK_MARKS) {
                    if (element.getClassName().startsWith(mark)) {
                        hook = true;
                    }
                }
            }
        }
        return new SafeResult(proxy, hook);
    }
}
