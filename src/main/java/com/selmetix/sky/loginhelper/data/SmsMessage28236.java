/*
 * Request for sending a verification message, with nine fields at SerialUnit indexes 0 to 8,
 * several preset: code type "00", send type 1, terminal type "--" and template parameters "{}".
 * The two setters build the extraInfo JSON text with fastjson, each replacing any earlier value.
 */
package com.selmetix.sky.loginhelper.data;

import com.alibaba.fastjson.JSONObject;
import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class SmsMessage28236 implements IData, SkySerialList, SelfDefineStruct {

    @SerialUnits(@SerialUnit(0))
    public String verifyCodeType = "00";
    @SerialUnits(@SerialUnit(1))
    public int verifyCodeLength;
    @SerialUnits(@SerialUnit(2))
    public int sendType = 1;
    @SerialUnits(@SerialUnit(3))
    public String sendTo;
    @SerialUnits(@SerialUnit(4))
    public String terminalType = "--";
    @SerialUnits(@SerialUnit(5))
    public String templateCode;
    @SerialUnits(@SerialUnit(6))
    public String templateParams = "{}";
    @SerialUnits(@SerialUnit(7))
    public String captchaParams;
    @SerialUnits(@SerialUnit(8))
    public String extraInfo; // JSON: ticket / userid


    /**
     * Stores one JSON object with keys ticket and userid; for user u1 and ticket t1 extraInfo
     * holds both values.
     */
    public void setExtraTicket(String userId, String ticket) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ticket", ticket);
        jsonObject.put("userid", userId);
        extraInfo = jsonObject.toJSONString();
    }

    /**
     * Writes only the userid key, so a ticket stored earlier by setExtraTicket is dropped.
     */
    public void setExtraUserId(String userId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", userId);
        extraInfo = jsonObject.toJSONString();
    }
}
