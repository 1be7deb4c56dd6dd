/*
 * Request payload for queryCategory: the codes to query and a client timestamp, each tagged with a
 * SerialUnit index. isFromProtocal always reports true.
 */
package com.selmetix.sky.business.category;

import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class CategoryRequest implements SkySerialList, SelfDefineStruct {
    @SerialUnits(@SerialUnit(0))
    public String[] windCode;
    @SerialUnits(@SerialUnit(1))
    public long clienttimestamp;

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
