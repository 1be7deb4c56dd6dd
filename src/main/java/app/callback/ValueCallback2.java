/*
 * Receives a value through call; the error and status hooks do nothing unless overridden.
 */
package app.callback;

public interface ValueCallback2<T> {

    void call(T s);

    default void onError(int errId, String errMsg) {

    }

    default void onStatusChanged(int stat, int category, String message) {

    }
}
