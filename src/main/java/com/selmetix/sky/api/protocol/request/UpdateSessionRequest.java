/*
 * Builds the body of a session-update request carrying a session id and a client IP, with the same
 * layout as UpdateSessionNewRequest but a different command code. getBodyBytes sizes the buffer
 * with getBodySizeInner and fills it with serializeBodyInner, and replicate copies the base state
 * and both strings into a new instance.
 */
package com.selmetix.sky.api.protocol.request;

import com.selmetix.sky.api.data.Message;
import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UpdateSessionRequest extends SkyMessage {
    private String clientIp;

    private String sessionId;

    private int getBodySizeInner() {
        // two short length prefixes
        int size = 4;

        try {
            if (this.sessionId != null) {
                size += this.sessionId.getBytes("UTF-8").length;
            }
            if (this.clientIp != null) {
                size += this.clientIp.getBytes("UTF-8").length;
            }
        } catch (UnsupportedEncodingException e) {
        }

        return size;
    }

    private boolean serializeBodyInner(byte[] body, int offset, int length) {
        boolean success = false;

        PacketStream ps = new PacketStream(body, offset, length, true);
        try {
            ps.writeShortPrefixedString(this.sessionId);
            ps.writeShortPrefixedString(this.clientIp);
            ps.copyToBuffer();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ps.close();
        }

        return success;
    }

    @Override
    public Message replicate() {
        UpdateSessionRequest msg = new UpdateSessionRequest();
        super.copyTo(msg);
        msg.setSessionId(this.sessionId);
        msg.setClientIp(clientIp);
        return msg;
    }

    @Override
    public void doMakeRequest() {

        super.doMakeRequest();
        this.setCommand(1051721930);

    }

    @Override
    public byte[] getBodyBytes() {
        byte[] data = new byte[getBodySizeInner()];
        // The stream limit equals the array length, so the writes are bounded to exactly the
        // computed size.
        serializeBodyInner(data, 0, getBodySizeInner());
        return data;

    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
