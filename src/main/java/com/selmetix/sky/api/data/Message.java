/*
 * Base message pairing a MessageHeader with a SkyHeader. The constructor fills the header's fixed
 * fields, so every new message starts from the same header values.
 */
package com.selmetix.sky.api.data;

import java.io.Serializable;

/*
 * 报文头格式（共28字节）
 * +------+--------+--------+--------+--------+----------+----------+--------+----------+------------+--------+--------+--------+
 * | 字段 | 头标识符 | 报文版本 | 报文标记 | 命令码 | 命令版本号 | 报文流水号 | 密钥编号 | 消息源应用 | 消息目的应用 | 扩展标识 | 包长度 | 消息校验 |
 * +------+--------+--------+--------+--------+----------+----------+--------+----------+------------+--------+--------+--------+
 * | 字节 |   1    |   1    |   1    |   4    |    1     |    4     |   1    |    4     |     4      |   1    |   4    |   2    |
 * +------+--------+--------+--------+--------+----------+----------+--------+----------+------------+--------+--------+--------+
 *
 * 密钥编号：高4位为加密算法标识，低4位为压缩算法标识。
 * 消息校验：对第2至第25字节求和所得的校验值。
 */
public class Message implements Serializable {

    public static final int CMD_VERSION_1_0 = 0x10;  //命令版本号 1.0.0
    public static final int CMD_VERSION_1_1 = 0x11;  //命令版本号 1.1
    public static final int CMD_VERSION_2_0 = 0x20;  //命令版本号 2.0

    /** 报文头 */
    public MessageHeader msgHeader;

    public SkyHeader skyHeader;


    public Message() {
        msgHeader = new MessageHeader();
        //固定字段
        msgHeader.setStartTag(MessageHeader.PACKETHEART_START_TAG);
        msgHeader.setCmdVersion(CMD_VERSION_1_0);
        msgHeader.setMessageLen(MessageHeader.MESSAGE_HEADER_LEN);

        // Starting from sign 0: packet type 1 gives 0x01, deliver type 1 adds 1 << 2 for 0x05, and
        // deal type 3 adds 3 << 4 for 0x35.
        msgHeader.setSignPacketType(1);  //消息签名类型
        msgHeader.setSignDeliverType(1);   //消息处理范围
        msgHeader.setSignDealType(MessageHeader.SIGN_PACKET_COMMON_TYPE);     //消息优先级
        msgHeader.setExtHeaderTag(MessageHeader.EXT_HEADER_TAG);
        // This later call leaves the stored length at 48, replacing the 28 set above.
        msgHeader.setMessageLen(48);

        skyHeader = new SkyHeader();
    }

    public MessageHeader getMessageHeader() {
        return msgHeader;
    }

    public SkyHeader getSkyHeader() {
        return skyHeader;
    }

}
