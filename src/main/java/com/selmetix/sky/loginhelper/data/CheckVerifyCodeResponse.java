/*
 * Protocol reply carrying a password ticket at SerialUnit index 0 and a second ticket at index 1,
 * followed by the result code and message at indexes 2 and 3.
 */
package com.selmetix.sky.loginhelper.data;

import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class CheckVerifyCodeResponse implements SkySerialList,IData{
    @SerialUnits(@SerialUnit(0))
    public String pwdTicket;
    @SerialUnits(@SerialUnit(1))
    public String skyTicket;
    @SerialUnits(@SerialUnit(2))
    public int code;
    @SerialUnits(@SerialUnit(3))
    public String message;

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
