/*
 * Parses a session-refresh reply: a little-endian int status followed by a short-length-prefixed
 * UTF-8 message. The status is tested by the three is-methods and condensed by getRetValue into a
 * result number.
 */
package com.selmetix.sky.api.protocol.response;

import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

/**
 * 1：成功
 * 0：Session已过期
 * -2：被另外一个客户端替换
 */
public class UpdateSessionNewResponse extends SkyMessage {
    private static final int Unknown = -1;
    private static final int Success = 1;
    private static final int Expiration = 0;// Session已过期,请重新登录
    private static final int Kicked = -2;

    /**
     * Defaults to the success value, so an instance that was never parsed reports success.
     */
    private int retValue = 1;
    private String msg = "";

    public String getMsg() {
        return msg;
    }

    public int getRetValue() {
        // Kicked maps to 100020, expired to 100021, success to 0, and any other status, such as 5,
        // to -1.
        if (this.isKicked()) {
            return 100020;
        }
        if (this.isSessionExpired()) {
            return 100021;
        }
        if (this.isUpdateSessionSuccess()) {
            return 0;
        }
        return -1;
    }

    public boolean isKicked() {
        return this.retValue == Kicked;
    }

    public boolean isSessionExpired() {
        return this.retValue == Expiration;
    }

    public boolean isUpdateSessionSuccess() {
        return this.retValue == Success;
    }

    @Override
    public boolean unSerializeBody(byte[] body, int offset, int length) {
        boolean success = false;

        PacketStream ps = new PacketStream(body, offset, length, false);
        try {
            // A failed read leaves retValue at its default or prior value.
            this.retValue = ps.readIntLittleEndian();
            short len = ps.readShortLittleEndian();
            this.msg = ps.readUtf8String(len);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ps.close();
        }

        return success;
    }

}
