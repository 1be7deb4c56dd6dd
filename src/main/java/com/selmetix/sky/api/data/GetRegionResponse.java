/*
 * Parses a response body holding a little-endian length followed, when that length is positive, by
 * one little-endian int result.
 */
package com.selmetix.sky.api.data;

import sky.protocol.codec.PacketStream;

import java.io.IOException;

public class GetRegionResponse extends SkyMessage {

    private int result = 0;

    private boolean error = false;

    public int getResult() {
        return result;
    }

    public boolean isError() {
        return error;
    }

    @Override
    public boolean unSerializeBody(byte[] buf, int offset, int availableLen) {
        PacketStream ps = new PacketStream(buf, offset, availableLen, false);
        int sz = 0;
        try {
            sz = ps.readIntLittleEndian();
            if (sz <= buf.length) {
                if (sz > 0) {
                    result = ps.readIntLittleEndian();
                }
            } else {
                error = true;
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (PacketStreamException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            ps.close();
        }
        return true;
    }

}
