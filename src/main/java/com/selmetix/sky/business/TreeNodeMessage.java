/*
 * Decodes a tree node reply whose body begins with one long object id. The id is stored in obj and
 * returned by getObj.
 */
package com.selmetix.sky.business;

import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.business.responseMod.SkyAddNodeResponse;

import sky.protocol.codec.PacketStream;

public class TreeNodeMessage extends SkyMessage {
    /**
     * 对象id
     */
    public long obj;
    public long getObj() {

        return obj;

    }

    @Override
    public boolean unSerializeBody(byte[] data, int pos, int length) {
        SkyAddNodeResponse skyGetUserDataResponse = new SkyAddNodeResponse();
        boolean bsucess = false;
        // A null or empty body returns false and leaves obj unchanged.
        if (data == null || length == 0)
            return bsucess;

        PacketStream packetStream = new PacketStream(data, pos, length, false);
        try {
            // Uses readLong rather than a LittleEndian variant, so the byte order is
            // PacketStream's default.
            obj = packetStream.readLong();


            bsucess = true;
        } catch (Exception e) {
            bsucess = false;
            e.printStackTrace();
        } finally {
            packetStream.close();
        }
        // True only when the id was read without an exception.
        return bsucess;
    }
}
