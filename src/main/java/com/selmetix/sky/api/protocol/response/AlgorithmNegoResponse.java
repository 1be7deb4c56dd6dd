/*
 * Parses an algorithm-negotiation reply: a zip byte, an encode byte, then up to eight
 * length-prefixed key blobs, read in that order. unSerializeBody fills the fields, and getKey,
 * getZip and getEncode read them afterwards.
 */
package com.selmetix.sky.api.protocol.response;

import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

public class AlgorithmNegoResponse extends SkyMessage {

    public class KeyItem {
        public short length;
        public byte[] data;

        public static byte[] dataOf(KeyItem item) {
            return item.data;
        }

        public short getLength() {
            return length;
        }

        public byte[] getData() {
            return data;
        }

        public void setLength(short length) {
            this.length = length;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

    }

    private byte encode;

    /**
     * Fixed at eight slots; any slot past the parsed item count stays null.
     */
    private KeyItem[] keyItems = new KeyItem[8];

    private byte zip;

    public AlgorithmNegoResponse() {
        super();
    }

    public byte getEncode() {
        return encode;
    }

    public byte[] getKey(int keyIdx) {
        // An index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        return KeyItem.dataOf(this.keyItems[keyIdx]);
    }

    public byte getZip() {
        return zip;
    }

    @Override
    public boolean unSerializeBody(byte[] body, int offset, int length) {
        boolean success = false;
        PacketStream ps = new PacketStream(body, offset, length, false);
        try {
            zip = ps.readByte();
            encode = ps.readByte();
            short itemCount = ps.readShortLittleEndian();
            // A count above 8 is clamped to fit the array, so a count of 10 reads only the first 8
            // items and leaves the rest of the body unread; a negative count reads none.
            if (itemCount > 8) {
                itemCount = 8;
            }
            for (int i = 0; i < itemCount; i++) {
                keyItems[i] = new KeyItem();
                keyItems[i].setLength(ps.readShortLittleEndian());
                // A zero or negative length reads no bytes and leaves data null.
                if (keyItems[i].getLength() > 0) {
                    keyItems[i].setData(new byte[keyItems[i].getLength()]);
                    ps.readFully(keyItems[i].getData());
                }
            }

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ps.close();
        }
        return success;
    }
}
