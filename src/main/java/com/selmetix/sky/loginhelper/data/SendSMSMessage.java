/*
 * Request for a text message: area code, recipient, terminal type and code length at SerialUnit
 * indexes 0 to 3, then string arrays of keys and values at indexes 4 and 5. No field has a
 * default, so each starts as null or zero.
 */
package com.selmetix.sky.loginhelper.data;

import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class SendSMSMessage implements IData, SkySerialList, SelfDefineStruct {
    @SerialUnits(@SerialUnit(0))
    public String intAreaCode;
    @SerialUnits(@SerialUnit(1))
    public String sendTo;
    @SerialUnits(@SerialUnit(2))
    public String terminalType;
    @SerialUnits(@SerialUnit(3))
    public int verifyCodeLength;
    @SerialUnits(@SerialUnit(4))
    public String[] keys;
    @SerialUnits(@SerialUnit(5))
    public String[] values;

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
