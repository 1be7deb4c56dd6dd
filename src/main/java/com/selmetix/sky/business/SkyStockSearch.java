/*
 * Decodes a stock search reply into a list of ResultHandler objects. The body is a little-endian
 * short count followed by items. Each item has a short-length UTF-8 code, a short-length GBK name
 * and a little-endian int market code. These are passed to onData, onText and onCode in that
 * order.
 */
package com.selmetix.sky.business;

import com.selmetix.sky.api.data.PacketStreamException;
import com.selmetix.sky.api.data.SkyMessage;

import sky.callback.ResultHandler;
import app.sky.listener.SkyErrorListener;
import sky.protocol.codec.PacketStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 个股搜索
 */
public class SkyStockSearch implements SkyErrorListener {
    public class StockSearchMessage extends SkyMessage {
        /**
         * Null until a body has been decoded.
         */
        private List<ResultHandler> searchModelList;

        private StockSearchMessage() {}

        public List<ResultHandler> getResult() {
            return searchModelList;
        }

        @Override
        public boolean unSerializeBody(byte[] data, int pos, int length) {
            PacketStream packetStream = new PacketStream(data, pos, length, false);
            try {
                int size = packetStream.readShortLittleEndian();
                searchModelList = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    ResultHandler resultData = new ResultHandler();

                    int codeLength = packetStream.readShortLittleEndian();
                    // The code is upper-cased, so a code sent in lowercase is stored in upper
                    // case.
                    String code = packetStream.readUtf8String(codeLength).toUpperCase();
                    resultData.onData(code);

                    int textLength = packetStream.readShortLittleEndian();
                    String codeName = packetStream.readGbkString(textLength);
                    resultData.onText(codeName);

                    // Four bytes, unlike the two-byte length prefixes before it.
                    int marketCode = packetStream.readIntLittleEndian();
                    resultData.onCode(marketCode);

                    // An item is added only after all three of its fields are read. A read error
                    // mid-item drops that item but keeps the earlier ones.
                    searchModelList.add(resultData);
                }
            } catch (IOException e) {
                // Errors are only printed; the list keeps whatever items were completed.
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
