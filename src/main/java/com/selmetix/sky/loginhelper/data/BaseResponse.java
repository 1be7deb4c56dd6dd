/*
 * Minimal protocol reply holding only a result code at SerialUnit index 0 and a message at index
 * 1; isFromProtocal always returns true.
 */
package com.selmetix.sky.loginhelper.data;

import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class BaseResponse implements IData, SkySerialList {
    @SerialUnits(@SerialUnit(0))
    public int code;
    @SerialUnits(@SerialUnit(1))
    public String message;

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
