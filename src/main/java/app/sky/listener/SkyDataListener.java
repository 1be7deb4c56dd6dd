/*
 * Callback interface for decoded CallbackData; the default implementation ignores it.
 */
package app.sky.listener;

import sky.codec.CallbackData;

public interface SkyDataListener {

    default void onSkyData(CallbackData data) {
    }
}
