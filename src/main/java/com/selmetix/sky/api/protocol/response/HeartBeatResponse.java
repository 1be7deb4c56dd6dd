/*
 * Carries no body fields of its own; everything comes from SkyMessage.
 */
package com.selmetix.sky.api.protocol.response;

import com.selmetix.sky.api.data.SkyMessage;

public class HeartBeatResponse extends SkyMessage {

    public HeartBeatResponse() {
        super();
    }
}
