/*
 * Response payload of the trading-time query, tagged with SerialUnit indices 0 to 4 in declaration
 * order. It holds three WindcodeData lists named for added, modified and removed entries, plus a
 * timestamp and an isDelta flag; isFromProtocal always reports true.
 */
package com.selmetix.sky.business.fairy;

import com.selmetix.sky.business.model.WindcodeData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SkySerialList;

import java.util.List;

public class TradeTimeResponse implements SkySerialList {
    @SerialUnits(@SerialUnit(0))
    public List<WindcodeData> addList_WindcodeData;
    @SerialUnits(@SerialUnit(1))
    public List<WindcodeData> modifyList_WindcodeData;
    @SerialUnits(@SerialUnit(2))
    public List<WindcodeData> removeList_WindcodeData;
    @SerialUnits(@SerialUnit(3))
    public long timestamp;
    @SerialUnits(@SerialUnit(4))
    public boolean isDelta;

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
