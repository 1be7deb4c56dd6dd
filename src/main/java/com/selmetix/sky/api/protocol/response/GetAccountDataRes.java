/*
 * Parses an account-data reply: a little-endian short result code, then a count of length-prefixed
 * UTF-8 keys, then a separately read count of values in the same form.
 */
package com.selmetix.sky.api.protocol.response;

import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

public class GetAccountDataRes extends SkyMessage {
    public short retCode;
    public String[] keys;
    public String[] values;

    @Override
    public boolean unSerializeBody(byte[] body, int offset, int length) {
        boolean success = false;
        PacketStream ps = new PacketStream(body, offset, length, false);

        try {
            this.retCode = ps.readShortLittleEndian();
            short count = ps.readShortLittleEndian();
            // A zero or negative key count ends parsing with success and without reading the value
            // count, leaving keys and values unchanged (null on a fresh instance); finally still
            // closes the stream.
            if (count <= 0) {
                success = true;
                return success;
            }
            this.keys = new String[count];
            for (int i = 0; i < count; i++) {
                this.keys[i] = ps.readUtf8String(ps.readShortLittleEndian());
            }
            // The value count is read on its own and may differ from the key count.
            count = ps.readShortLittleEndian();
            if (count <= 0) {
                success = true;
                return success;
            }
            this.values = new String[count];
            for (int i = 0; i < count; i++) {
                this.values[i] = ps.readUtf8String(ps.readShortLittleEndian());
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
