/*
 * Builds a request body from raw values: either one ready PacketStream passed alone, or values
 * collected over calls and written in order according to their types.
 */
package com.selmetix.sky.protocol.processor;

import sky.protocol.codec.PacketStream;
import sky.codec.Packet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class StreamFilter implements SerializeFilter {

    private PacketStream mStream;
    private ArrayList<Object> mList;

    public StreamFilter() {
        mList = new ArrayList<Object>();
    }

    /**
     * Only Integer, Short, Byte, String, byte[] and Long are written, in the order they were
     * added; values of any other type are skipped without error.
     */
    private void serialize(PacketStream stream, ArrayList<Object> data) throws IOException {
        for (Object obj : data) {
            if (obj instanceof Integer) {
                stream.writeInt((Integer) obj);
            } else if (obj instanceof Short) {
                stream.writeShort((Short) obj);
            } else if (obj instanceof Byte) {
                stream.writeByte((Byte) obj);
            } else if (obj instanceof String) {
                stream.writeShortPrefixedString((String) obj);
            } else if (obj instanceof byte[]) {
                stream.writeBytes((byte[]) obj);
            } else if (obj instanceof Long) {
                stream.writeLong((Long) obj);
            }
        }
    }

    @Override
    public void addRequestData(Object... params) {
        if (params == null) {
            return;
        }
        if (params.length < 1) {
            return;
        }
        // A single PacketStream argument becomes the whole body, and the collected values are then
        // not encoded.
        if (params.length == 1 && params[0] instanceof PacketStream) {
            this.mStream = (PacketStream) params[0];
        } else {
            // Values accumulate across calls rather than replacing earlier ones.
            Collections.addAll(this.mList, params);
        }
    }

    @Override
    public boolean serializeBody(Packet pack) {
        try {
            if (mStream == null) {
                // Values are encoded only when no stream was supplied.
                mStream = new PacketStream();
                serialize(mStream, mList);
            }
            pack.body = mStream.toByteArray();
            // bodysize is set to the byte length of the same stream contents used for the body.
            pack.bodysize = mStream.toByteArray().length;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed after each serialization, whether it was supplied or built
            // here.
            if (mStream != null) {
                mStream.close();
            }
        }
        return true;
    }
}
