/*
 * Receives each SkyResponse that InboundDispatcher reads.
 */
package h.k.t.g0.codec;

import sky.protocol.codec.SkyResponse;

public interface MessageListener {
    void onMessage(SkyResponse response);
}
