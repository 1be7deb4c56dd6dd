/*
 * A login request carrying a socket handle and a session id. Unlike the getBodyBytes-based
 * requests, it overrides getBodySize and serializeBody, writing a 4-byte int and then the
 * length-prefixed session id.
 */
package com.selmetix.sky.api.protocol.request;

import com.selmetix.sky.api.data.Message;
import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

import java.io.IOException;

public class GreenLoginRequest extends SkyMessage {

    private int socketHandle;

    private String sessionId;

    public GreenLoginRequest() {
        super();
    }

    @Override
    public int getBodySize() {
        // 4 for the handle, 2 for the prefix, and one per char of sessionId: a 32-char id gives
        // 38. sessionId must be set, since a null throws here.
        return 4 + (sessionId.length()) + 2;
    }

    @Override
    public Message replicate() {
        GreenLoginRequest request = new GreenLoginRequest();
        super.copyTo(request);
        request.setSocketHandle(socketHandle);
        request.setSessionId(sessionId);

        return request;
    }

    @Override
    public boolean serializeBody(byte[] buf, int offset, int len) {
        PacketStream stream = new PacketStream(buf, offset, len, true);
        try {
            stream.writeInt(socketHandle);
            stream.writeShortPrefixedString(sessionId);
            stream.copyToBuffer();
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure reports false; the stream is still closed by finally.
            return false;
        } finally {
            stream.close();
        }
        return true;
    }

    @Override
    public void doMakeRequest() {
        super.doMakeRequest();
        setCommand(10485763);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSocketHandle(int socketHandle) {
        this.socketHandle = socketHandle;
    }
}
