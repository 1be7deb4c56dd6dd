/*
 * Reply carrying an account id, mobile and email, a list of ticket strings, then a result code and
 * message, tagged with SerialUnit indexes 0 to 5. isFromProtocal always returns true.
 */
package com.selmetix.sky.loginhelper.data;

import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SkySerialList;

import java.util.ArrayList;

public class AccountExistResponse implements IData, SkySerialList{
    @SerialUnits(@SerialUnit(0))
    public long accountId;
    @SerialUnits(@SerialUnit(1))
    public String mobile;
    @SerialUnits(@SerialUnit(2))
    public String email;
    @SerialUnits(@SerialUnit(3))
    public ArrayList<String> tickets;
    @SerialUnits(@SerialUnit(4))
    public int code;
    @SerialUnits(@SerialUnit(5))
    public String message;

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
