/*
 * Decodes an authorization response body into the single string outputParam, read as a
 * little-endian length prefix followed by UTF-8 text.
 */
package com.selmetix.sky.business.permission.model;

import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

/**
 * 功能描述: 鉴权返回数据
 */
public class AuthResponse extends SkyMessage {

    // 权限结果
    public String outputParam;

    /**
     * Returns false and leaves outputParam unassigned if reading fails; the stream is closed
     * either way.
     */
    @Override
    public boolean unSerializeBody(byte[] data, int offset, int length) {
        super.unSerializeBody(data, offset, length);

        PacketStream all = new PacketStream(data, offset, length, false);
        try {
            int paramsLen = all.readIntLittleEndian();
            outputParam = all.readUtf8String(paramsLen);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            all.close();
        }
        return true;
    }
}
