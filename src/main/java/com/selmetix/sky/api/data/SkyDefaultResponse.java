/*
 * Parses a received frame held in buffer into the inherited message header, sky header and body,
 * then undoes body encryption and compression as the header flags say. Callers set the bytes with
 * setBuffer, call unSerialize, and then createSkyMessage wraps this object's headers and body in a
 * SkyMessage marked as a response. The first 48 bytes are header bytes: the message header starts
 * at offset 0 and the 20-byte sky header at offset 28.
 */
package com.selmetix.sky.api.data;

import com.selmetix.log.log1.Logger;
import com.selmetix.sky.utils.DesUtils;

import com.selmetix.sky.utils.ExceptionUtils;
import app.net.NetLogger;
import sky.protocol.codec.SkyResponse;
import app.checksum.ZipUtil;

public class SkyDefaultResponse extends Message implements SkyResponse {
    public byte[] bodyData;
    public byte[] buffer;

    /**
     * Both headers must parse; a sky header whose stored checksum does not match its bytes rejects
     * the whole frame.
     */
    private boolean unSerializeHeader(byte[] data) {
        if (data == null)
            return false;
        if (!this.msgHeader.unSerialize(data, 0))
            return false;
        if (!this.skyHeader.unSerialize(data, 28))
            return false;
        return true;
    }

    @Override
    public SkyMessage createSkyMessage() {
        SkyMessage skyMessage = new SkyMessage();
        skyMessage.setResponse(this);
        return skyMessage;
    }

    @Override
    public byte[] getBodyBytes() {
        if (this.bodyData != null)
            return this.bodyData;
        // An empty array instead of null means a SkyMessage built from this response always has a
        // non-null body.
        return new byte[0];
    }

    @Override
    public MessageHeader getMessageHeader() {
        return this.msgHeader;
    }

    @Override
    public SkyHeader getSkyHeader() {
        return this.skyHeader;
    }

    @Override
    public void setBuffer(byte[] data) {
        this.buffer = data;
    }

    @Override
    public boolean unSerialize(DesUtils desUtils, byte algorithmCode) {
        byte[] bytes = this.buffer;
        if (bytes == null)
            return false;
        int i = bytes.length;
        try {
            if (this.buffer.length < 48)
                return false;
            if (!unSerializeHeader(this.buffer))
                return false;
            // The body is everything after the 48 header bytes, e.g. a 60-byte frame gives a
            // 12-byte body; a frame of exactly 48 bytes gives an empty body.
            this.bodyData = new byte[i - 48];
            System.arraycopy(this.buffer, 48, this.bodyData, 0, i - 48);
            // For these two cases the body is returned exactly as it arrived, with no decryption
            // or decompression.
            if (this.msgHeader.getAlgorithmCode() == 0 || this.msgHeader.getCommand() == 10485781)
                return true;
            // Any bit in the high nibble of the header's algorithm code means the body is
            // encrypted; decryption runs before unzip, so unzip receives the decrypted bytes.
            if ((this.msgHeader.getAlgorithmCode() & 0xF0) > 0 && desUtils != null) {
                bytes = desUtils.decrypt(this.bodyData);
                this.bodyData = bytes;
            }
            if (this.bodyData != null && this.msgHeader.getCompressId() > 0) {
                bytes = ZipUtil.unzip(this.bodyData);
                this.bodyData = bytes;
            }
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.getInstance().logInfo("sky_iolist", "SkyClient @ unSerialize Throwable " + throwable.getMessage());
            SkyMessage skyMessage = createSkyMessage();
            NetLogger netLogger = NetLogger.INSTANCE;
            String str = String.valueOf(skyMessage.getCommand());
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" unSerialize >>> ");
            stringBuilder.append(createSkyMessage().toCommandString());
            stringBuilder.append("\n ");
            stringBuilder.append(ExceptionUtils.toString(throwable, Integer.MAX_VALUE));
            netLogger.recordEntry(str, "error", stringBuilder.toString());
            return false;
        }
    }
}
