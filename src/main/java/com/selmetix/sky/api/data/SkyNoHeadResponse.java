/*
 * Response for frames without headers: unSerialize takes the whole buffer as the body, with no
 * header parsing, decryption or decompression. The headers it reports are just the ones inherited
 * from Message, and createSkyMessage wraps them with that body.
 */
package com.selmetix.sky.api.data;

import com.selmetix.sky.utils.DesUtils;

import sky.protocol.codec.SkyResponse;

public class SkyNoHeadResponse extends Message implements SkyResponse {
    public byte[] bodyData;

    public byte[] buffer;

    @Override
    public SkyMessage createSkyMessage() {
        SkyMessage skyMessage = new SkyMessage();
        skyMessage.setResponse(this);
        return skyMessage;
    }

    @Override
    public byte[] getBodyBytes() {
        if (this.bodyData != null)
            return this.bodyData;
        return new byte[0];
    }

    @Override
    public MessageHeader getMessageHeader() {
        return this.msgHeader;
    }

    @Override
    public SkyHeader getSkyHeader() {
        return this.skyHeader;
    }

    @Override
    public void setBuffer(byte[] data) {
        this.buffer = data;
    }

    @Override
    public boolean unSerialize(DesUtils desUtils, byte algorithmCode) {
        if (this.buffer == null)
            return false;
        // The buffer array itself becomes the body; the decryption object and algorithm code are
        // ignored.
        this.bodyData = this.buffer;
        return true;
    }
}
