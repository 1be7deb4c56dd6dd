package com.selmetix.sky.client;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * 与原生 SkyClient 交换的消息结构
 */
@Structure.FieldOrder({"algorithCode", "cmdVersion", "appClassID", "commandValue", "serialNum", "bodyLen", "body"})
public class CPlusPlusSkyMessage extends Structure {
    public byte algorithCode;
    public byte cmdVersion;
    public short appClassID;
    public int commandValue;
    public int serialNum;
    public int bodyLen;
    public Pointer body;

    public CPlusPlusSkyMessage() {
        super();
    }

    public CPlusPlusSkyMessage(ISkyMessage msg) {
        super();
        algorithCode = msg.getAlgorithCode();
        cmdVersion = msg.getCommandVer().getVerID();
        appClassID = msg.getAppClassID();
        commandValue = msg.getCommandValue();
        serialNum = msg.getSkyHeader().getSerialNum();
        byte[] data = msg.getMsgBody();
        bodyLen = data == null ? 0 : data.length;
        if (bodyLen > 0) {
            Memory memory = new Memory(bodyLen);
            memory.write(0, data, 0, bodyLen);
            body = memory;
        }
    }

    /** 转为 Java 侧的 SkyMessage */
    public ISkyMessage toMessageV2() {
        SkyMessage msg = new SkyMessage();
        msg.setCommand(appClassID, commandValue);
        msg.getHeader().setAlgorithCode(algorithCode);
        msg.getHeader().setCmdVersion(cmdVersion);
        msg.getSkyHeader().setSerialNum(serialNum);
        msg.setMsgBody(body == null || bodyLen <= 0 ? new byte[0] : body.getByteArray(0, bodyLen));
        return msg;
    }
}
