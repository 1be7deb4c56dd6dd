/*
 * Decodes a sort management reply. After the superclass has handled the body, its first byte is
 * stored as returnValue.
 */
package com.selmetix.sky.business;

import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

public class SkyTreeStore$SortManagerResponse extends SkyMessage {
    public byte  returnValue;

    @Override
    public boolean unSerializeBody(byte[] data, int pos, int length) {
        super.unSerializeBody(data, pos, length);
        PacketStream packetStream = new PacketStream(data, pos, length, false);
        try {
            returnValue = packetStream.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            packetStream.close();
        }


        // Always true. If the byte cannot be read, returnValue keeps its earlier value, which is 0
        // on a new instance.
        return true;
    }
}
