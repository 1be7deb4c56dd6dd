/*
 * Static helpers that write to Android's log. The debug, error, info and warn methods, and
 * warnWithThrowable, all funnel into println, which is gated by AppContext.isEnabled().
 * logWithLogger instead goes through the Logger singleton and is gated by AppInfo.isDebug(), so
 * the two paths can be on or off independently.
 */
package app.log;

import android.util.Log;

import app.bridge.AppContext;

import com.selmetix.log.log1.Logger;

import app.base.common.util.AppInfo;

public class LogHelper {

    // Only queries the debug flag; the messages are not logged.
    public static void logPair(String json1, String json2) {
        AppInfo.isDebug();
    }

    // Only queries the debug flag; the messages are not logged.
    public static void logTagged(String tag, String content) {
        AppInfo.isDebug();
    }

    // Only queries the debug flag; the messages are not logged.
    public static void logTaggedThrowable(String tag, String content, Throwable t) {
        AppInfo.isDebug();
    }

    /**
     * Uses the fixed tag "LogHelper" whatever the caller is, and writes nothing unless the debug
     * flag is set.
     */
    public static void logWithLogger(String content) {
        if (AppInfo.isDebug()) {
            Logger logger = Logger.getInstance();
            String tag = "LogHelper";
            logger.logInfo(tag, content);
        }
    }

    /**
     * Each level wrapper passes a null throwable, so a call with one argument takes the
     * single-value path in println.
     */
    public static void debug(String tag, Object... msg) {
        println(tag, Log.DEBUG, null, msg);
    }

    public static void error(String tag, Object... msg) {
        println(tag, Log.ERROR, null, msg);
    }

    public static void info(String tag, Object... msg) {
        println(tag, Log.INFO, null, msg);
    }

    public static void warn(String tag, Object... msg) {
        println(tag, Log.WARN, null, msg);
    }

    public static void warnWithThrowable(String tag, Throwable tr, Object... msg) {
        println(tag, Log.WARN, tr, msg);
    }

    public static void println(String tag, int logLevel, Throwable tr, Object... msg) {
        // When the context is disabled, the message is dropped before any string building, so
        // callers pay only for creating the varargs array.
        if (AppContext.isEnabled()) {
            String message;
            // With one argument and no throwable, String.valueOf turns a null element into "null"
            // without allocating a builder.
            if (tr == null && msg != null && msg.length == 1) {
                message = String.valueOf(msg[0]);
            } else {
                StringBuilder sb = new StringBuilder();
                if (msg != null) {
                    // Arguments are joined with no separator, so ("id=", 5) gives "id=5". A null
                    // msg array with no throwable logs an empty string.
                    for (Object obj : msg) {
                        sb.append(obj);
                    }
                }
                if (tr != null) {
                    sb.append("\n");
                    sb.append(Log.getStackTraceString(tr));
                }
                message = sb.toString();
            }
            Log.println(logLevel, tag, message);
        }
    }
}
