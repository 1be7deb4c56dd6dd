/*
 * Request model for a short broker report list. Its fields carry SerialUnit indexes 0 and 1, then
 * jump to 15 through 18, so indexes 2 to 14 are not used by this class.
 */
package com.selmetix.sky.business.requestMod;

import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class SkySimpleReportListRequestModel implements SkySerialList {
    /// <summary>
    /// 券商研报【简】2108
    /// </summary>
    public SkySimpleReportListRequestModel(){}
    /// <summary>
    /// 券商研报【简】2108
    /// </summary>
    public String referType;
    /// <summary>
    /// a.数据类型(栏目)
    /// </summary>
    @SerialUnits(@SerialUnit(0))
    public String section;
    /// <summary>
    /// 标题
    /// </summary>
    @SerialUnits(@SerialUnit(1))
    public String title;
    /// <summary>
    /// 每页数量
    /// </summary>
    @SerialUnits(@SerialUnit(15))
    public String pagesize;
    /// <summary>
    /// 页号
    /// </summary>
    @SerialUnits(@SerialUnit(16))
    public String pageno;
    /// <summary>
    /// 开始日期
    /// </summary>
    @SerialUnits(@SerialUnit(17))
    public String begindate;
    /// <summary>
    /// 结束日期
    /// </summary>
    @SerialUnits(@SerialUnit(18))
    public String enddate;

    /**
     * Uses the interface default key.
     */
    @Override
    public String getMockKey() {
        return SkySerialList.super.getMockKey();
    }

    /**
     * Fixed to true, as in the other SkySerialList request models.
     */
    @Override
    public boolean isFromProtocal() {
        return true;
    }


    /**
     * Uses the interface default as well.
     */
    @Override
    public boolean toCacheClazz() {
        return SkySerialList.super.toCacheClazz();
    }
}
