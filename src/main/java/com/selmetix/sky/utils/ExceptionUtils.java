/*
 * Renders a throwable's stack frames, top first, as newline-terminated lines, keeping at most
 * maxLen of them; a null throwable gives "null". The message itself is not included.
 */
package com.selmetix.sky.utils;

public class ExceptionUtils {
    public static String toString(Throwable e, int maxLen) {
        try {
            if (e == null) {
                return "null";
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                StackTraceElement[] els = e.getStackTrace();
                int cnt = 0;
                StackTraceElement[] trace = els;
                int length = els.length;

                for (int i = 0; i < length; ++i) {
                    StackTraceElement el = trace[i];
                    // A maxLen of zero or less yields ""; maxLen 3 on a 10-frame trace keeps
                    // frames 0 to 2.
                    if (cnt >= maxLen) {
                        break;
                    }

                    ++cnt;
                    stringBuilder.append(el.toString());
                    stringBuilder.append("\n");
                }

                return stringBuilder.toString();
            }
        } catch (Exception ignored) {
            // This falls back to the throwable's message, which may itself be null.
            return e.getMessage();
        }
    }
}
