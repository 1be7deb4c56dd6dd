/*
 * Request carrying an identity code at SerialUnit index 0 and a terminal type at index 1, with no
 * defaults; isFromProtocal always returns true.
 */
package com.selmetix.sky.loginhelper.data;

import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class SkyCheckPhoneRequest implements IData, SkySerialList, SelfDefineStruct {

    @SerialUnits(@SerialUnit(0))
    public String identityCode;
    @SerialUnits(@SerialUnit(1))
    public String terminalType;

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
