/*
 * Serializes an account-data query: a 4-byte user id, a 2-byte key count, then each key with a
 * 2-byte length prefix. getBodyBytes sizes the buffer with getBodySizeInner and fills it with
 * serializeBodyInner, so both must follow this layout. doMakeRequest sets the sign-deal type and
 * the command after the base preparation.
 */
package com.selmetix.sky.api.protocol.request;

import com.selmetix.sky.api.data.Message;
import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;

import java.io.IOException;

public class GetAccountDataReq extends SkyMessage {
    private int userid;

    private String[] keys;

    public GetAccountDataReq() {
        super();
    }

    private int getBodySizeInner() {
        // 4 for the user id and 2 for the count, plus 2 and the UTF-8 length for each key: keys
        // {"ab", "xyz"} give 6 + 4 + 5 = 15. Null keys throw inside the try and leave 6, which
        // matches the zero count that serializeBodyInner writes.
        int bodySize = 4 + 2;
        try {

            int keyLen = keys.length;
            for (int i = 0; i < keyLen; i++) {
                bodySize += 2;
                bodySize += keys[i].getBytes("UTF-8").length;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bodySize;
    }

    private boolean serializeBodyInner(byte[] buf, int offset, int len) {
        PacketStream stream = new PacketStream(buf, offset, len, true);
        try {
            stream.writeInt(userid);
            int keyLen = 0;

            if (keys == null) {

            } else {
                keyLen = keys.length;
            }
            stream.writeUnsignedShort(keyLen);

            for (int i = 0; i < keyLen; i++) {
                stream.writeShortPrefixedString(keys[i]);
            }

            stream.copyToBuffer();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            stream.close();
        }
        return true;
    }

    @Override
    public void doMakeRequest() {
        super.doMakeRequest();
        this.getHeader().setSignDealType(3);
        setCommand(-1244651360);
    }

    @Override
    public byte[] getBodyBytes() {
        byte[] body = new byte[this.getBodySizeInner()];
        this.serializeBodyInner(body, 0, this.getBodySizeInner());
        return body;
    }

    public String[] getKeys() {
        return keys;
    }

    public int getUserid() {
        return userid;
    }

    @Override
    public Message replicate() {
        GetAccountDataReq request = new GetAccountDataReq();
        super.copyTo(request);
        request.setUserid(userid);
        // setKeys stores the reference, so the copy shares the same array with this request.
        request.setKeys(keys);
        return request;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
