/*
 * Callback with onResponse for a SkyResponse and onUpdate for a SkyChannel.
 */
package h.k.t.g0.callback;

import sky.client.SkyChannel;
import sky.protocol.codec.SkyResponse;

public interface SubscribeReceiver {

    void onResponse(SkyResponse response);

    void onUpdate(SkyChannel ioList);

}
