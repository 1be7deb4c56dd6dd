/*
 * Listener for error codes with an extra value, on top of message callbacks.
 */
package app.sky.listener;

public interface SkyErrorListener extends SkyMessageListener {
    void onSkyError(int errorCode, int extra);
}
