/*
 * Decodes the reply to adding a sector. After SkyMessage has handled the body, it is re-read from
 * pos as one status byte, where non-zero means true. Then comes a little-endian short length and
 * that many UTF-8 bytes of sector id.
 */
package com.selmetix.sky.business;

import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

public class SkyTreeStore$AddSectorBySectorIdResponse extends SkyMessage {
    public String sectorId;

    public  boolean returnvalue;

    @Override
    public boolean unSerializeBody(byte[] data, int pos, int length) {
        // The superclass result is ignored.
        super.unSerializeBody(data, pos, length);
        PacketStream packetStream = new PacketStream(data, pos, length, false);
        try {
            byte b = packetStream.readByte();
            if(b==0)
                returnvalue= false;
            else
                returnvalue= true;
            int sectorIdlen = packetStream.readShortLittleEndian();
            sectorId = packetStream.readUtf8String(sectorIdlen);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            packetStream.close();
        }


        // Returns true even when reading failed. The fields may then keep defaults or partial
        // values.
        return true;
    }
}
