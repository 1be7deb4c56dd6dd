/*
 * Holds the 20-byte extension header of a frame: a 2-byte serial number, four 4-byte connection
 * and container ids, and a 2-byte checksum. serialize writes these fields into a caller's array
 * and sets the checksum. unSerialize reads the fields back and accepts them only if the stored
 * checksum equals the unsigned byte sum of the first 18 bytes.
 */
package com.selmetix.sky.api.data;

import com.selmetix.sky.utils.NumberUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class SkyHeader implements Serializable {
   /**
    * 2 + 4 × 4 + 2 = 20 bytes, the size serialize writes and unSerialize reads.
    */
   public final static int MESSAGE_HEADER_LEN = 20;//SkyHeader 存在协议头中的长度
    private int serialNum;//报文序号
    private int sourceSocketHandle;//对应生成请求包的连接
    private int sourceUserId;//源容器id
    private int destSocketHandle;//目的连接
    private int destUserId;//目的容器id
    private int extHeaderCrc;//校验码

    public int getDestSocketHandle() {
        return destSocketHandle;
    }

    public int getDestUserId() {
        return destUserId;
    }

    public int getExtHeaderCrc() {
        return extHeaderCrc;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public int getSourceSocketHandle() {
        return sourceSocketHandle;
    }

    public int getSourceUserId() {
        return sourceUserId;
    }

    //校验
    private int calcCRC(byte[] data, int offset) {
        // Each of the 18 bytes before the checksum is added as an unsigned value, since (b +
        // 0x100) % 0x100 turns -1 into 255; e.g. bytes 0x01 and 0xFF add up to 256. An array that
        // is too short ends the loop early, and the partial sum is returned.
        int sum = 0;
        try {
            for (int i = 0; i < 18; i++) {
                sum += (data[offset + i] + 0x100) % 0x100;
            }
        } catch (Throwable e) {
        }

        return sum;
    }

    /**
     * Copies all six fields, including the stored checksum, without recomputing it.
     */
    public void copyTo(SkyHeader copy) {
        copy.serialNum = this.serialNum;
        copy.sourceSocketHandle = this.sourceSocketHandle;
        copy.sourceUserId = this.sourceUserId;
        copy.destSocketHandle = this.destSocketHandle;
        copy.destUserId = this.destUserId;
        copy.extHeaderCrc = this.extHeaderCrc;
    }

    public void serialize(byte[] arr, int off) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(NumberUtils.toBytes(serialNum, 2, true));
            os.write(NumberUtils.toBytes(sourceSocketHandle, 4, true));
            os.write(NumberUtils.toBytes(sourceUserId, 4, true));
            os.write(NumberUtils.toBytes(destSocketHandle, 4, true));
            os.write(NumberUtils.toBytes(destUserId, 4, true));
            // The checksum covers only the 18 bytes written so far. It is stored back into
            // extHeaderCrc as a side effect, so the object holds the value that was sent.
            extHeaderCrc = calcCRC(os.toByteArray(), 0);
            os.write(NumberUtils.toBytes(extHeaderCrc, 2, true));
            byte[] source = os.toByteArray();
            // arr needs 20 free bytes from off; a shorter target makes arraycopy throw, since only
            // IOException is caught.
            System.arraycopy(source, 0, arr, off, source.length);
        } catch (IOException e) {
        }
    }

    public void setDestSocketHandle(int destSocketHandle) {
        this.destSocketHandle = destSocketHandle;
    }

    public void setDestUserId(int destUserId) {
        this.destUserId = destUserId;
    }

    public void setExtHeaderCrc(int extHeaderCrc) {
        this.extHeaderCrc = extHeaderCrc;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    public void setSourceSocketHandle(int sourceSocketHandle) {
        this.sourceSocketHandle = sourceSocketHandle;
    }

    public void setSourceUserId(int sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public boolean unSerialize(byte[] arr, int off) {
        boolean result = false;
        try {
            // The checksum is computed from the raw bytes before any field is read. The largest
            // possible sum, 18 × 255 = 4590, fits in a short, so the cast never changes the value.
            short nCRC = (short) calcCRC(arr, off);
            ByteArrayInputStream input = new ByteArrayInputStream(arr);
            // The fields are then read one after another from off, in the same order serialize
            // writes them.
            input.skip(off);
            byte[] serial = new byte[2];
            input.read(serial);
            this.serialNum = NumberUtils.byte2ToJavaShort(serial);
            serial = new byte[4];
            input.read(serial);
            sourceSocketHandle = NumberUtils.byte4ToJavaInt(serial);
            serial = new byte[4];
            input.read(serial);
            sourceUserId = NumberUtils.byte4ToJavaInt(serial);
            serial = new byte[4];
            input.read(serial);
            destSocketHandle = NumberUtils.byte4ToJavaInt(serial);
            serial = new byte[4];
            input.read(serial);
            destUserId = NumberUtils.byte4ToJavaInt(serial);
            serial = new byte[2];
            input.read(serial);
            extHeaderCrc = NumberUtils.byte2ToJavaShort(serial);
            // On a mismatch the fields stay filled with the read values, but the result stays
            // false.
            if (nCRC == extHeaderCrc) {
                result = true;
            }
        } catch (IOException e) {
        }

        return result;
    }

}
