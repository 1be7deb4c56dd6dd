/*
 * Parses the common reply body into one shared ResultInfo2: a little-endian short code, then a
 * short length and that many bytes read as a UTF-8 message. The getters and setters read and write
 * that same object, and setReturn replaces it.
 */
package com.selmetix.sky.api.protocol.response;

import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;
import sky.protocol.codec.ResultInfo2;

public class CommonResponseMessage extends SkyMessage {

    public ResultInfo2 ret = new ResultInfo2();

    public short getRetCode() {
        return this.ret.getCode();
    }

    public String getRetMsg() {
        return this.ret.getMessage();
    }

    public ResultInfo2 getReturn() {
        return this.ret;
    }

    public void setRetCode(short retCode) {
        this.ret.setCode(retCode);
    }

    public void setRetMsg(String retMsg) {
        this.ret.setMessage(retMsg);
    }

    public void setReturn(ResultInfo2 ret) {
        this.ret = ret;
    }

    @Override
    public boolean unSerializeBody(byte[] body, int offset, int length) {
        boolean success = false;
        PacketStream ps = new PacketStream(body, offset, length, false);
        try {
            ret.setCode(ps.readShortLittleEndian());
            short len = ps.readShortLittleEndian();
            String presRet = "";
            presRet = ps.readUtf8String(len);
            ret.setMessage(presRet);
            // If any read throws, the trace is printed, success stays false, and ret may already
            // hold the new code with the old message.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ps.close();
        }
        return success;

    }

}
