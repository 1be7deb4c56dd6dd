/*
 * Decodes a response body laid out as a little-endian short length, that many payload bytes, then
 * a little-endian short subscription id. The payload is copied into a stream owned by the
 * instance, and that stream is exposed through its getter.
 */
package com.selmetix.sky.api.subscribe;

import com.selmetix.sky.api.data.ImSkyRespMessage;

import sky.protocol.codec.PacketStream;

public class PublishInfoMessage extends ImSkyRespMessage {
    private short subscribeId;
    private PacketStream publishInfoStream = new PacketStream();

    public PacketStream getPublishInfoStream() {
        return publishInfoStream;
    }

    public short getSubscribeId(){
        return subscribeId;
    }

    @Override
    public boolean unSerializeBody(byte[] data, int pos, int length) {
        PacketStream packetStream = new PacketStream(data, pos, length, false);
        try {
            int i = packetStream.readShortLittleEndian();
            byte[] pushBodyBytes = new byte[i];
            packetStream.readFully(pushBodyBytes);
            // Appends rather than replaces, so decoding twice on one instance leaves both payloads
            // in the stream.
            this.publishInfoStream.writeBytes(pushBodyBytes);
            // The id's position depends on the length prefix read first, because it sits directly
            // after the payload.
            subscribeId = packetStream.readShortLittleEndian();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            packetStream.close();
        }
        return true;
    }
}
