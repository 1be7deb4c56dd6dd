/*
 * Request struct for command 5002, serialized as four strings in SerialUnit order 0 to 3: client
 * info, session id, command code and a JSON body. Every field starts non-null, so an unfilled
 * request still serializes as two empty strings, the default command code and an empty JSON
 * object.
 */
package com.selmetix.shell.net;

import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

/**
 * 自定义封包
 */
public class SkyDataReq implements SkySerialList ,SelfDefineStruct {
    //以下参数顺序和名称不能改
    @SerialUnits(@SerialUnit(value = 0))
    public String clientInfo = "";

    @SerialUnits(@SerialUnit(value = 1))
    public String sessionId = "";

    @SerialUnits(@SerialUnit(value = 2))
    public String CMDCODE = "0011001";

    /**
     * The body defaults to an empty JSON object, not to an empty string.
     */
    @SerialUnits(@SerialUnit(value = 3))
    public String json = new String("{}");

    @Override
    public String toString() {
        return "SkyDataReq{" +
                "clientInfo='" + clientInfo + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", CMDCODE='" + CMDCODE + '\'' +
                ", json='" + json + '\'' +
                '}';
    }

    /**
     * Always returns true; the protocol layer reads it through SelfDefineStruct.
     */
    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
