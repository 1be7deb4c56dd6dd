/*
 * Static helpers that take a ValueCallback2 together with a status value, a code and error text.
 */
package app.callback;

public final class CallbackUtils {

    public static void dispatchResult(ValueCallback2 callback, int stat, int code, String err) {

    }

    public static void dispatchError(ValueCallback2 callback, int stat, String err) {

    }
}
