/*
 * Request carrying an account id, a ticket and a password at SerialUnit indexes 0 to 2,
 * implementing IData, SkySerialList and SelfDefineStruct; isFromProtocal always returns true.
 */
package com.selmetix.sky.loginhelper.data;

import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class ResetPwdRequest implements IData, SkySerialList, SelfDefineStruct {
    @SerialUnits(@SerialUnit(0))
    public long accountId;
    @SerialUnits(@SerialUnit(1))
    public String ticket;
    @SerialUnits(@SerialUnit(2))
    public String password;

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
