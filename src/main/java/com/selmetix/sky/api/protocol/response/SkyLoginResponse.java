/*
 * Parses a login reply in fixed order: a little-endian short result code, a short-length-prefixed
 * UTF-8 message, then an int user id and an int socket handle.
 */
package com.selmetix.sky.api.protocol.response;

import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

public class SkyLoginResponse extends SkyMessage {

    public SkyLoginResponse() {
        super();
    }

    private short retCode;

    private String retMsg;

    private int userId;

    private int socketHandle;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public int getSocketHandle() {
        return socketHandle;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public boolean unSerializeBody(byte[] body, int offset, int length) {
        boolean success = false;

        PacketStream ps = new PacketStream(body, offset, length, false);
        try {
            retCode = ps.readShortLittleEndian();
            short len = ps.readShortLittleEndian();
            retMsg = ps.readUtf8String(len);
            userId = ps.readIntLittleEndian();
            socketHandle = ps.readIntLittleEndian();
            // Success needs all four reads; on an exception the trace is printed, false is
            // returned, and the fields read so far keep their new values.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ps.close();
        }

        return success;
    }

}
