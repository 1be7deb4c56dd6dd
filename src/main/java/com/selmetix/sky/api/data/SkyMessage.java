/*
 * Client-side packet that carries a body byte array plus request/response, encryption and timeout
 * state on top of the inherited headers. encode can encrypt the body and stamp an algorithm code
 * into the header, and serializeBody then writes the body into a caller's buffer. setResponse
 * instead takes over the headers and body of a parsed SkyResponse. The command int holds the app
 * class in the bits from bit 20 upward and the command id in the lower 20 bits.
 */
package com.selmetix.sky.api.data;

import com.selmetix.sky.utils.DesUtils;

import app.net.ServerNameHolder;
import sky.protocol.codec.PacketStream;
import sky.protocol.codec.SkyResponse;

import java.io.IOException;

/**
 * 客户端逻辑中使用的包
 *
 */
public class SkyMessage extends Message {

    public byte[] bodyBytes;//报文内容字节数组

    /**
     * True only after encode succeeded with encryption requested and an encryption object present.
     */
    private boolean bEncode = false;

    private boolean isResponse;

    public ServerNameHolder skylog;

    private long timeout;

    /**
     * Only the descriptive holder and, when the header flag is set, the sky header fields are
     * copied; body, command and timeout are not.
     */
    public void copyTo(SkyMessage copy) {
        copy.skylog = skylog;
        if (hasSkyHeader()) {
            skyHeader.copyTo(copy.skyHeader);
        }
    }


    public void encode(boolean b, DesUtils encryption, byte algorithmCode) {
        setEncode(b);
        this.bodyBytes = getBodyBytes();
        if (b && this.bodyBytes != null && encryption != null) {
            // An empty body is not encrypted, but the encode flag stays true and the header still
            // gets the algorithm code.
            if (this.bodyBytes.length > 0) {
                try {
                    this.bodyBytes = encryption.encrypt(this.bodyBytes);
                } catch (Exception e) {
                    // If encryption fails, the flag is cleared and the body and header are left
                    // unchanged.
                    setEncode(false);
                    return;
                }
            }
            // The code is shifted left by 3, e.g. 2 becomes 16 (0x10), which sets a bit in the
            // high nibble that SkyDefaultResponse tests before decrypting.
            getHeader().setAlgorithmCode((byte)(algorithmCode << 3));
        } else {
            setEncode(false);
        }
    }


    public int getAppClass() {
        // Arithmetic shift by 20, e.g. command 3 × 2^20 + 5 gives app class 3.
        return this.msgHeader.getCommand() >> 20;
    }

    public byte[] getBodyBytes() {
        return this.bodyBytes;
    }

    public int getBodySize() {
        if (this.bodyBytes != null)
            return this.bodyBytes.length;
        return 0;
    }


    public int getCommand() {
        return this.msgHeader.getCommand();
    }

    public MessageHeader getHeader() {
        return this.msgHeader;
    }

    public int getLength() {
        if (this.bodyBytes != null)
            return this.bodyBytes.length;
        return 0;
    }

    public byte[] getSerializedData() {
        return this.bodyBytes;
    }

    @Override
    public SkyHeader getSkyHeader() {
        return this.skyHeader;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public boolean hasSkyHeader() {
        return this.msgHeader.hasSkyHeader();
    }

    public boolean isEncode() {
        return this.bEncode;
    }

    public boolean isResponse() {
        return this.isResponse;
    }

    /**
     * Because copyTo does not carry the body or command, the replica has neither.
     */
    public Message replicate() {
        SkyMessage sms = new SkyMessage();
        copyTo(sms);
        return sms;
    }

    public boolean serializeBody(byte[] arr, int off, int len) {
        // Without a body nothing is written and the method reports failure; an IOException while
        // writing also returns false.
        if (this.bodyBytes == null)
            return false;

        PacketStream ps = new PacketStream(arr, off, len, true);
        try {
            ps.writeBytes(this.bodyBytes);
            ps.copyToBuffer();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            ps.close();
        }
        return true;
    }

    public void setCommand(int command) {
        this.msgHeader.setCommand(command);
    }

    public void setEncode(boolean bEncode) {
        this.bEncode = bEncode;
    }

    public void setRequest() {
        this.isResponse = false;
    }

    /**
     * The response's header objects and body array are shared by reference, not copied.
     */
    public void setResponse(SkyResponse skyResponse) {
        this.isResponse = true;
        this.msgHeader = skyResponse.getMessageHeader();
        this.skyHeader = skyResponse.getSkyHeader();
        this.bodyBytes = skyResponse.getBodyBytes();
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }


    //空实现
    public void doMakeRequest() {

    }

    public String toCommandString() {
        //当前构建的SkyMessage对象的描述
        String s = "";
        if (this.skylog != null) {
            s = this.skylog.name;
        }
        //body字段的长度，如果body为空为0
        int bodyLength = 0;
        if (this.bodyBytes != null) {
            bodyLength = this.bodyBytes.length;
        }
        // commandid is the low 20 bits of the command, e.g. 3 × 2^20 + 5 gives appclass 3,
        // commandid 5.
        return "SkyMessage{serialNum=" + getSkyHeader().getSerialNum()
                +" appclass = " + getAppClass()+" commandid = " + (getCommand() - (getAppClass() << 20))+ ",all=" + getCommand() + " description=" + s + " bodyLength=" + bodyLength + '}';
    }

    public boolean unSerialize(byte[] arr, int length) {
        // Parsing always starts at offset 0 of arr.
        return unSerializeBody(arr, 0, length);
    }

    public boolean unSerializeBody(byte[] data, int offset, int length) {
        // Returns false here, so unSerialize fails unless a subclass overrides this.
        return false;
    }

}
