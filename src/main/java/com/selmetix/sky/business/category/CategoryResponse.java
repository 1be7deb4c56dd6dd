/*
 * Response payload of the category query, tagged with SerialUnit indices 0 to 4 in declaration
 * order. It holds three CategoryData lists named for added, modified and removed entries, plus a
 * timestamp and an isDelta flag; isFromProtocal always reports true.
 */
package com.selmetix.sky.business.category;

import com.selmetix.sky.business.model.CategoryData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SkySerialList;

import java.util.List;

public class CategoryResponse implements SkySerialList {
    @SerialUnits(@SerialUnit(0))
    public List<CategoryData> addList_WindcodeData;
    @SerialUnits(@SerialUnit(1))
    public List<CategoryData> modifyList_WindcodeData;
    @SerialUnits(@SerialUnit(2))
    public List<CategoryData> removeList_WindcodeData;
    @SerialUnits(@SerialUnit(3))
    public long timestamp;
    @SerialUnits(@SerialUnit(4))
    public boolean isDelta;

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
