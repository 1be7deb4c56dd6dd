/*
 * Decodes a stock search reply into an array of strings. The body is a little-endian short count,
 * then for each item a short length and that many bytes read as a GBK string.
 */
package com.selmetix.sky.business;

import com.selmetix.sky.api.data.PacketStreamException;
import com.selmetix.sky.api.data.SkyMessage;

import app.sky.listener.SkyErrorListener;
import sky.protocol.codec.PacketStream;

import java.io.IOException;

/**
 *	个股辅助搜索
 */
public class SkyStockAppSearch implements SkyErrorListener {

    public class StockSearchMessage extends SkyMessage {

        private String[] result;

        /**
         * The constructor is private, so only code inside SkyStockAppSearch can create this
         * message.
         */
        private StockSearchMessage() {}

        public String[] getResult() {
            return result;
        }

        @Override
        public boolean unSerializeBody(byte[] data, int pos, int length) {
            PacketStream packetStream = new PacketStream(data, pos, length, false);

            try {
                int size = packetStream.readShortLittleEndian();
                result = new String[size];
                for (int i = 0; i < result.length; i++) {
                    int itemSize = packetStream.readShortLittleEndian();
                    result[i] = packetStream.readGbkString(itemSize);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (PacketStreamException e) {
                e.printStackTrace();
            } finally {
                packetStream.close();
            }
            // The return value comes from SkyMessage, not from whether the parsing above
            // succeeded.
            return super.unSerializeBody(data, pos, length);
        }
    }
}
