/*
 * Binding request carrying an app id and code, terminal type, login name and password, an auth
 * type, source IP, disk id and a params string at SerialUnit indexes 0 to 8. No field has a
 * default, and isFromProtocal always returns true.
 */
package com.selmetix.sky.loginhelper.data.wx;

import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class WxBindingRequest implements IData, SkySerialList, SelfDefineStruct {
    @SerialUnits(@SerialUnit(0))
    public String appId;
    @SerialUnits(@SerialUnit(1))
    public String code;
    @SerialUnits(@SerialUnit(2))
    public String terminalType;
    @SerialUnits(@SerialUnit(3))
    public String authLoginName;
    @SerialUnits(@SerialUnit(4))
    public String authPwd;
    @SerialUnits(@SerialUnit(5))
    public int authType;
    @SerialUnits(@SerialUnit(6))
    public String fromIp;
    @SerialUnits(@SerialUnit(7))
    public String diskId;
    @SerialUnits(@SerialUnit(8))
    public String params;

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
