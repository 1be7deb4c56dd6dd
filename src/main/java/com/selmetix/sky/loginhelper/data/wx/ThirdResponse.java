/*
 * Reply from a third-party login with a return code, error message and JSON string at SerialUnit
 * indexes 0 to 2, preset to 0 or empty. getRetValue parses that string into the nested
 * ThirdAuthInfo holding tokens, ids, names and tickets.
 */
package com.selmetix.sky.loginhelper.data.wx;

import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

import app.util.JsonUtil;

public class ThirdResponse implements SkySerialList, SelfDefineStruct {
    @SerialUnits(@SerialUnit(0))
    public int retCode = 0;
    @SerialUnits(@SerialUnit(1))
    public String errMsg = "";
    @SerialUnits(@SerialUnit(2))
    public String retValue = "";

    /**
     * Nothing is cached: each call parses the current retValue afresh through JsonUtil.
     */
    public ThirdAuthInfo getRetValue() {
        return JsonUtil.fromJson(retValue, ThirdAuthInfo.class);
    }

    public static final class ThirdAuthInfo implements IData {
        public String accessToken;
        public String openUserid;
        public int windUserId;
        public String token;
        public String sessionId;
        public String loginName;
        public String userName;
        public String userTicket;
        public String otherInfo;
        public String initState;
    }
}
