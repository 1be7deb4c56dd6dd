/*
 * The body is whatever callers write into the stream returned by getComplexSubscribeStream;
 * getBodyBytes sizes the array from the stream's remaining() and copies the stream's bytes in.
 */
package com.selmetix.sky.api.protocol.request;

import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

public class ComplexSubscribeRequestMessage extends SkyMessage {
    public ComplexSubscribeRequestMessage() {
        super();
    }

    private PacketStream complexSubscribeStream = new PacketStream();

    private int getBodySizeInner() {
        return complexSubscribeStream.remaining();
    }

    private boolean serializeBodyInner(byte[] buf, int offset, int len) {
        // A zero size copies nothing and returns false; getBodyBytes ignores the result, so an
        // empty stream yields an empty body.
        if (len > 0) {
            try{
                byte[] tmp = complexSubscribeStream.toByteArray();
                System.arraycopy(tmp, 0, buf, offset, tmp.length);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
        return false;
    }

    @Override
    public void doMakeRequest() {
        super.doMakeRequest();
        setCommand(10485781);
    }

    @Override
    public byte[] getBodyBytes() {
        byte[] body = new byte[this.getBodySizeInner()];
        this.serializeBodyInner(body, 0, this.getBodySizeInner());
        return body;
    }

    public PacketStream getComplexSubscribeStream() {
        return complexSubscribeStream;
    }
}
