/*
 * Holds the fields of the 28-byte message header and converts them to and from bytes. toByte
 * writes the fields in header order, sums bytes 2 to 25 with getCRC and appends that sum as the
 * 2-byte checksum. unSerialize reads the same order back from a buffer, and checkRev recomputes
 * the sum to compare it with the stored one. _buffer is the shared state behind the checksum:
 * getCRC reads it, so toByte, unSerialize or setBuffer must fill it first. The sign byte packs
 * several small sub-fields that the getSign and setSign methods read and write by bit position.
 */
package com.selmetix.sky.api.data;

import com.selmetix.sky.utils.NumberUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 报文头
 *
 */
public class MessageHeader implements Serializable {

    public static final int PACKETHEART_START_TAG = 0x77;   //包头固定为 0x77 转换成ASCII码：w
    public static final int SIGN_PACKET_COMMON_TYPE = 0x3;

    public static final int EXT_HEADER_TAG = 0x0A;

    public static final int MESSAGE_HEADER_LEN = 28;   //报文头长度
    public static final int IM_MESSAGE_HEADER_LEN = 16;   //Im报文头长度


    public static final int CMDCODE_BROKER_REGISTER = 0x01;  //注册到消息分发服务
    public static final int CMDCODE_APP_REGISTER = 0x02;     //注册应用程序到消息分发服务

    public static final int CMDCODE_HEARTBEAT = 0xA1;       //应用程序心跳上报
    public static final int CMDCODE_STATUS_REPORT = 0xA2;   //设备状态更新通知
    public static final int CMDCODE_MODE_ANNOUNCE = 0xA3;   //模式宣布选用

    public static final int CMDCODE_APP_LIST = 0xB1;   //应用在线列表

    //默认版本号
    private static final int DEFAULT_VERSION = 0x10;

    /* 头标识符[0] */
    private int startTag;
    private int messageVersion = DEFAULT_VERSION;  //报文版本号


    /* 报文标记[2] */
    private int sign;

    /* 命令码[3-6] */
    private int command;

    /* 命令版本号[7]*/
    private int cmdVersion;

    /* 报文流水号[8-11] */
    private int serialNum;

    /**
     * 密钥编号[12]
     *  BYTE 的 高4位用来做加密算法的标识码。
     *  BYTE 的 低4位用来做压缩算法的标识码。
     */
    private int algorithmCode;

    /* 源应用[13-16] */
    private int srcAppAddr;

    /* 目的应用[17-20] */
    private int dstAppAddr;

    /* 扩展标识[21]*/
    private int extHeaderTag;

    /* 包长度[22-25] */
    private int messageLen;

    /* 报头校验码[26-27] */
    private int headerCrc;



    /* 原始报文中报文头部分 */
    private byte[] _buffer;

    /* 对[2-25]字节求和 */
    private int getCRC() {
        // Sums indices 25 down to 2 as unsigned bytes; (b + 256) % 256 turns -1 (0xFF) into 255.
        // The largest possible sum, 24 × 255 = 6120, fits in the 2-byte checksum. Because the loop
        // starts at index 25, a null _buffer or one shorter than 26 bytes fails on the first read
        // and returns 0.
        int crcSum = 0;
        byte b = 0;
        for (int i = 25; i > 1; --i) {
            try {
                b = _buffer[i];
                crcSum += (b + 256) % 256;
            } catch (Throwable e) {
                e.printStackTrace();
                return crcSum;
            }
        }
        return crcSum;
    }

    /**
     * Each field is written with the width given in the header layout (1 or 4 bytes), giving 26
     * bytes before the checksum.
     */
    private boolean toByte() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();

            /* 头标识符[0] */
            bo.write(NumberUtils.toBytes(startTag, 1, true));
            /* 报文版本号[1] */
            bo.write(NumberUtils.toBytes(messageVersion, 1, true));
            /* 报文标记[2] */
            bo.write(NumberUtils.toBytes(sign, 1, true));

            /* 命令码[3-6] */
            bo.write(NumberUtils.toBytes(command, 4, true));
            /* 命令版本号[7] */
            bo.write(NumberUtils.toBytes(cmdVersion, 1, true));
            /* 报文流水号[8-11] */
            bo.write(NumberUtils.toBytes(serialNum, 4, true));
            /* 密钥编号[12] */
            bo.write(NumberUtils.toBytes(algorithmCode, 1, true));
            /* 源应用[13-16] */
            bo.write(NumberUtils.toBytes(srcAppAddr, 4, true));
            /* 目的应用[17-20] */
            bo.write(NumberUtils.toBytes(dstAppAddr, 4, true));

            /* 扩展标识[21]*/
            bo.write(NumberUtils.toBytes(extHeaderTag, 1, true));
            /* 包长度[22-25] */
            bo.write(NumberUtils.toBytes(messageLen, 4, true));

            // _buffer must hold these 26 bytes before getCRC runs, because getCRC reads indices 2
            // to 25 from it.
            _buffer = bo.toByteArray();

            /* 包校验[26-27] */
            headerCrc = getCRC();
            bo.write(NumberUtils.toBytes(headerCrc, 2, true));

            // Taken again after the checksum is appended, so _buffer ends as the full 28 bytes
            // that serialize copies out.
            _buffer = bo.toByteArray();


        } catch (IOException e) {
            // On failure _buffer is cleared, and serialize then copies nothing.
            _buffer = null;
            return false;
        }
        return true;
    }

    /**
     * Recomputes the header bytes and headerCrc from the current fields. Field changes made after
     * this call are not reflected in _buffer until it runs again.
     */
    public void beforeSend() {
        toByte(); // 序列化消息头并计算校验码
    }

    public void setBuffer(byte[] buffer) {
        _buffer = buffer;
    }

    /**
     * Keeps the high nibble in place without shifting, so an algorithmCode of 0x31 gives 0x30 here
     * and 1 from getCompressId.
     */
    public int getEncodeId() {
        return algorithmCode & 0xf0;
    }

    public int getCompressId() {
        return algorithmCode & 0xf;
    }


    /**
     * 校验报头是否有效
     */
    public boolean checkRev() {

        // 解析头
        int messageCrc;
        // A wrong start tag fails before any checksum is computed. Otherwise headerCrc, whether
        // read by unSerialize or set directly, must equal the sum over _buffer.
        if (startTag != PACKETHEART_START_TAG) {
            return false;
        }
        messageCrc = getCRC();
        return messageCrc == headerCrc ? true : false;
    }

    /**
     * 复制报文头各字段（不含原始缓存）
     */
    public void copyTo(MessageHeader header) {
        // The target keeps its own _buffer, so its checksum methods work on that buffer rather
        // than on this header's bytes.
        header.startTag = startTag;
        header.messageVersion = messageVersion;
        header.sign = sign;
        header.command = command;
        header.cmdVersion = cmdVersion;
        header.serialNum = serialNum;
        header.algorithmCode = algorithmCode;
        header.srcAppAddr = srcAppAddr;
        header.dstAppAddr = dstAppAddr;
        header.extHeaderTag = extHeaderTag;
        header.messageLen = messageLen;
        header.headerCrc = headerCrc;
    }

    /**
     * 报文标记的第2、3位
     * 消息处理范围
     *
     * @return
     */
    public int getSignDeliverType() {
        return (sign >> 2) & 0x03;
    }

    /**
     * 判断是否为广播消息
     *
     * @return
     */
    public boolean isBroadcastMsg() {
        // Tests the same bits 4 and 5 that getSignDealType returns, comparing them with 3. The
        // sign 0x35 set by the Message constructor has these bits equal to 3.
        return ((sign >> 4) & 0x03) == SIGN_PACKET_COMMON_TYPE;
    }

    /**
     * 报文标记的第6位
     * 消息类型
     *
     * @return
     */
    public int getSignOrderType() {
        return (sign >> 6) & 0x01;
    }

    /**
     * 报文标记的第0、1位
     *
     * @return
     */
    public int getSignPacketType() {
        return (sign) & 0x03;
    }

    /**
     * 报文标记的第4、5位
     *
     * @return
     */
    public int getSignDealType() {
        return (sign >> 4) & 0x03;
    }


    public int getStartTag() {
        return startTag;
    }


    public int getSign() {
        return sign;
    }

    public int getCommand() {
        return command;
    }

    public int getCmdVersion() {
        return cmdVersion;
    }


    public int getSrcAppAddr() {
        return srcAppAddr;
    }

    public int getDstAppAddr() {
        return dstAppAddr;
    }


    public int getExtHeaderTag() {
        return extHeaderTag;
    }

    public int getMessageVersion() {
        return messageVersion;
    }

    public int getMessageLen() {
        return messageLen;
    }

    public int getHeaderCrc() {
        return headerCrc;
    }


    public int getSerialNum() {
        return serialNum;
    }

    public int getAlgorithmCode() {
        return algorithmCode;
    }


    public void setStartTag(int startTag) {
        this.startTag = startTag;
    }

    public void setMessageVersion(int messageVersion) {
        // Values above 0xf or at most 0 are replaced with 0x10, so only 1 to 15 are kept as given.
        if (messageVersion > 0xf || messageVersion <= 0) {
            messageVersion = 0x10;
        }
        this.messageVersion = messageVersion;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public void setSignPacketType(int type) {
        // Clears bits 0-1 with 0xFC and then adds type, so type must be 0 to 3 or it spills into
        // the deliver-type bits. For example, sign 0x35 with type 2 becomes 0x34 + 2 = 0x36.
        this.sign = (this.sign & 0xFC) + type;
    }

    public void setSignDealType(int type) {
        // Clears bits 4-5 with 0xCF before adding type << 4; type has the same 0 to 3 limit.
        this.sign = (this.sign & 0xCF) + (type << 4);
    }

    public void setSignDeliverType(int type) {
        // Clears bits 2-3 with 0xF3 before adding type << 2.
        this.sign = (this.sign & 0xF3) + (type << 2);
    }

    public void setSignOrderType(int type) {
        this.sign = (this.sign & 0x7F) + (type << 6);
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setCmdVersion(int cmdVersion) {
        this.cmdVersion = cmdVersion;
    }


    public void setSrcAppAddr(int srcAppAddr) {
        this.srcAppAddr = srcAppAddr;
    }

    public void setDstAppAddr(int dstAppAddr) {
        this.dstAppAddr = dstAppAddr;
    }

    public void setExtHeaderTag(int extHeaderTag) {
        this.extHeaderTag = extHeaderTag;
    }

    public void setMessageLen(int messageLen) {
        this.messageLen = messageLen;
    }

    public void setHeaderCrc(int headerCrc) {
        this.headerCrc = headerCrc;
    }


    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    public void setAlgorithmCode(int algorithmCode) {
        this.algorithmCode = algorithmCode;
    }


    /**
     * 将消息头数据序列化到缓存
     *
     * @param buffer
     */
    public void serialize(byte[] buffer) {
        // The target buffer must be at least 28 bytes long. When toByte fails, nothing is copied
        // and this method gives the caller no indication.
        boolean ret = toByte();
        if (ret) {
            System.arraycopy(_buffer, 0, buffer, 0, _buffer.length);
        }
    }

    /**
     * 从缓存的offset处解析消息头
     */
    public boolean unSerialize(byte[] data, int offset) {
        boolean valid = false;
        try {
            // _buffer keeps everything from offset to the end of data, so getCRC's indices 2 to 25
            // count from the start of the header.
            byte[] header = new byte[data.length - offset];
            _buffer = header;
            System.arraycopy(data, offset, header, 0, header.length);
            // The stream reads the original array after skipping offset. On short input, read()
            // returns -1 for the single-byte fields.
            ByteArrayInputStream bi = new ByteArrayInputStream(data);
            bi.skip(offset);
            startTag = bi.read();
            messageVersion = bi.read();
            sign = bi.read();
            byte[] intBuf = new byte[4];
            bi.read(intBuf);
            command = NumberUtils.byte4ToJavaInt(intBuf);
            cmdVersion = bi.read();
            bi.read(intBuf);
            serialNum = NumberUtils.byte4ToJavaInt(intBuf);
            algorithmCode = bi.read();
            bi.read(intBuf);
            srcAppAddr = NumberUtils.byte4ToJavaInt(intBuf);
            bi.read(intBuf);
            dstAppAddr = NumberUtils.byte4ToJavaInt(intBuf);
            extHeaderTag = bi.read();
            bi.read(intBuf);
            messageLen = NumberUtils.byte4ToJavaInt(intBuf);
            byte[] crcBuf = new byte[2];
            bi.read(crcBuf);
            headerCrc = NumberUtils.byte2ToJavaInt(crcBuf);
            // Accepts the header only when the start tag is 0x77 and the packet-type bits 0-1 are
            // not 3. The checksum is not checked here; checkRev does that.
            if (startTag == PACKETHEART_START_TAG && getSignPacketType() != SIGN_PACKET_COMMON_TYPE) {
                valid = true;
            }
            return valid;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 是否带有Sky扩展头
     */
    public boolean hasSkyHeader() {
        // Headers built by Message set this tag, so they report true.
        return extHeaderTag == MessageHeader.EXT_HEADER_TAG;
    }

    /**
     * 报文标记的第6、7位是否均为1
     */
    public boolean isCommonMsg() {
        // Needs both bits 6 and 7 set; for example, sign 0xC0 qualifies. getSignOrderType reads
        // bit 6 alone.
        return ((sign >> 6) & 0x3) == 0x3;
    }

}
