/*
 * Parses a session-refresh reply whose body is a single status byte.
 */
package com.selmetix.sky.api.protocol.response;

import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

public class UpdateSessionResponse extends SkyMessage {
    /**
     * Starts at 1, so before parsing the session counts as updated.
     */
    public byte retValue = 1;

    public boolean isUpdateSessionSuccess() {
        // Any nonzero byte, negative ones included, counts as success.
        return this.retValue != 0;
    }

    @Override
    public boolean unSerializeBody(byte[] body, int offset, int length) {
        boolean success = false;

        PacketStream ps = new PacketStream(body, offset, length, false);
        try {
            retValue = ps.readByte();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ps.close();
        }

        return success;
    }
}
