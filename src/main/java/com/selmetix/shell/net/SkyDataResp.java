/*
 * Reply struct decoded for both sky data commands, holding the command code, success flag, result
 * message and output parameter in SerialUnit order 0 to 3. Strings stay null and success stays
 * false until decoding sets them.
 */
package com.selmetix.shell.net;

import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class SkyDataResp implements SkySerialList ,SelfDefineStruct {
    @SerialUnits(@SerialUnit(value = 0))
    public String CmdCode;

    @SerialUnits(@SerialUnit(value = 1))
    public boolean success;

    @SerialUnits(@SerialUnit(value = 2))
    public String ResultMessage;

    @SerialUnits(@SerialUnit(value = 3))
    public String outputparam;

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
