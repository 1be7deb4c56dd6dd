package com.selmetix.sky.protocol.processor;

import sky.codec.Packet;

/**
 * Turns the request data into the packet body. Returning false means the body could not be built
 * and nothing is sent.
 */
public interface SerializeFilter {
    void addRequestData(Object... params);
    boolean serializeBody(Packet pack);
}
