/*
 * Parses a login reply holding a little-endian short result code followed by a
 * short-length-prefixed UTF-8 message; unSerializeBody fills both fields and the getters return
 * them, with the code widened to int.
 */
package com.selmetix.sky.api.protocol.response;

import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

public class GreenLoginResponse extends SkyMessage {

    private short retCode;

    private String retMsg;

    public GreenLoginResponse() {
        super();

    }

    public int getRetCode() {

        return retCode;
    }

    public String getRetMsg() {

        return retMsg;
    }

    @Override
    public boolean unSerializeBody(byte[] body, int offset, int length) {
        boolean success = false;

        PacketStream ps = new PacketStream(body, offset, length, false);
        try {
            this.retCode = ps.readShortLittleEndian();
            short len = ps.readShortLittleEndian();
            String presRet = "";
            presRet = ps.readUtf8String(len);

            this.retMsg = presRet;

            // Any read failure prints the trace and returns false, possibly after retCode has
            // already been overwritten.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ps.close();
        }

        return success;
    }

}
