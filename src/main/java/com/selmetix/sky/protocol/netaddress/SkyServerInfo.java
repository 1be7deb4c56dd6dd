/*
 * Holds a server endpoint as protocol-serializable fields: address and port as strings and an ISP
 * setting as an int, tagged with serial positions 0, 1 and 2. isFromProtocal always returns true.
 */
package com.selmetix.sky.protocol.netaddress;

import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class SkyServerInfo implements SkySerialList, SelfDefineStruct {
    @SerialUnits(@SerialUnit(0))
    public String ServerAddress;//服务器地址

    @SerialUnits(@SerialUnit(1))
    public String ServerPort;//服务器端口

    @SerialUnits(@SerialUnit(2))
    public int ISP;//运营商配置

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
