/*
 * Carries only a session id, serialized as a length-prefixed string; getBodyBytes sizes the array
 * with getBodySizeInner and fills it with serializeBodyInner.
 */
package com.selmetix.sky.api.protocol.request;

import com.selmetix.sky.api.data.Message;
import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SkyLoginRequest extends SkyMessage {
    private String sessionId;

    public SkyLoginRequest() {
        super();
    }

    private int getBodySizeInner() {
        // 2 bytes of prefix plus the id's UTF-8 length, e.g. "abc" gives 5. A null id counts as
        // just the prefix, and since UTF-8 always exists the catch is never entered.
        int bodySize = 2;
        try {
            if (sessionId != null)
                bodySize = 2 + (sessionId.getBytes("UTF-8")).length;
        } catch (UnsupportedEncodingException e) {
        }

        return bodySize;
    }

    private boolean serializeBodyInner(byte[] buf, int offset, int len) {
        PacketStream stream = new PacketStream(buf, offset, len, true);
        try {
            stream.writeShortPrefixedString(sessionId);
            stream.copyToBuffer();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            stream.close();
        }
        return true;
    }

    @Override
    public void doMakeRequest() {
        super.doMakeRequest();
        setCommand(10485761);
    }

    @Override
    public byte[] getBodyBytes() {
        byte[] body = new byte[this.getBodySizeInner()];
        this.serializeBodyInner(body, 0, this.getBodySizeInner());
        return body;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public Message replicate() {
        SkyLoginRequest request = new SkyLoginRequest();
        super.copyTo(request);
        // The copy gets the same id through setSession, the only setter for it.
        request.setSession(sessionId);
        return request;
    }

    public void setSession(String session) {
        this.sessionId = session;
    }
}
