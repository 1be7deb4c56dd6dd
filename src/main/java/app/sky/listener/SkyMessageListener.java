/*
 * Single-method callback that receives a SkyMessage, with no default body.
 */
package app.sky.listener;

import com.selmetix.sky.api.data.SkyMessage;

public interface SkyMessageListener {
    void onSkyMessageReceive(SkyMessage message);
}
