/*
 * Sends a caller-supplied byte array as its body under a fixed command; the reported body size
 * comes from the constructor's size argument.
 */
package com.selmetix.sky.api.protocol.request;

import com.selmetix.sky.api.data.Message;
import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

import java.io.IOException;

public class SkySubMessageRequest extends SkyMessage {

    public int bodysize;

    public byte[] body;

    public SkySubMessageRequest(int size, byte[] data) {
        super();
        // size is stored as given and never compared with data.length; getBodySize returns it
        // unchanged.
        this.bodysize = size;
        this.body = data;
    }

    @Override
    public void doMakeRequest() {
        super.doMakeRequest();
        setCommand(10485778);
    }

    @Override
    public int getBodySize() {
        return bodysize;
    }

    @Override
    public Message replicate() {
        // The copy shares this request's body array rather than cloning it.
        SkySubMessageRequest request = new SkySubMessageRequest(bodysize, body);
        super.copyTo(request);
        return request;
    }

    @Override
    public boolean serializeBody(byte[] buf, int offset, int len) {
        PacketStream stream = new PacketStream(buf, offset, len, true);
        try {
            stream.writeBytes(body);
            stream.copyToBuffer();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            stream.close();
        }
        return true;
    }
}
