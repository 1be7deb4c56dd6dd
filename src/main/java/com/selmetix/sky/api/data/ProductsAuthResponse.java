/*
 * Parses a response body holding a little-endian length followed by that many bytes, which are
 * kept in result.
 */
package com.selmetix.sky.api.data;

import sky.protocol.codec.PacketStream;

import java.io.IOException;

public class ProductsAuthResponse extends SkyMessage {

    public byte[] result;

    public boolean error = false;

    public byte[] getResult() {
        return result;
    }

    public boolean isError() {
        return error;
    }

    @Override
    public boolean unSerializeBody(byte[] buf, int offset, int availableLen) {
        PacketStream ps = new PacketStream(buf, offset, availableLen, false);
        
        try {
        	int sz = ps.readIntLittleEndian();

            if (sz <= buf.length) {
                if (sz > 0) {
                    result = new byte[sz];
                    for (int i = 0; i < sz; i++) {
                        result[i] = ps.readByte();
                    }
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
