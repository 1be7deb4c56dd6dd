/*
 * Request model for a bulletin list whose query fields carry SerialUnit indexes 0 through 13 in
 * declaration order, while referType and appendSection carry none. The SkySerialList hooks keep
 * the interface defaults except isFromProtocal, which is fixed to true.
 */
package com.selmetix.sky.business.requestMod;

import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class SkyBulletinListRequestModel implements SkySerialList{
    //属性
    public String referType;
    private String appendSection;
    @SerialUnits(@SerialUnit(0))
    public String section;  //0 新闻1快讯2业绩预告3停牌4复牌5提示性公告6股东会7盈利预测8股权转让10限制性股权Ⅰ上市11高送转12一致预期13防疫公告20股权质押30中标公告
    /**
     * Defaults to "0", so the type is filled even when callers set only other fields.
     */
    @SerialUnits(@SerialUnit(1))
    public String affichetype = "0";
    @SerialUnits(@SerialUnit(2))
    public String title;
    @SerialUnits(@SerialUnit(3))
    public String contents;
    @SerialUnits(@SerialUnit(4))
    public String id;
    @SerialUnits(@SerialUnit(5))
    public String windcode;
    @SerialUnits(@SerialUnit(6))
    public String companyid;
    @SerialUnits(@SerialUnit(7))
    public String sourceid;
    @SerialUnits(@SerialUnit(8))
    public String date1;
    @SerialUnits(@SerialUnit(9))
    public String pagesize;
    @SerialUnits(@SerialUnit(10))
    public String pageno;
    @SerialUnits(@SerialUnit(11))
    public String begindate;
    @SerialUnits(@SerialUnit(12))
    public String enddate;
    @SerialUnits(@SerialUnit(13))
    public String stockid;

    /**
     * appendSection is private and untagged, so it is read and written through this getter and its
     * setter.
     */
    public String getAppendSection() {
        return appendSection;
    }

    public void setAppendSection(String appendSection) {
        this.appendSection = appendSection;
    }

    /**
     * Delegates to the SkySerialList default rather than supplying its own key.
     */
    @Override
    public String getMockKey() {
        return SkySerialList.super.getMockKey();
    }

    @Override
    public boolean isFromProtocal() {
        return true;
    }


    @Override
    public boolean toCacheClazz() {
        return SkySerialList.super.toCacheClazz();
    }

}
