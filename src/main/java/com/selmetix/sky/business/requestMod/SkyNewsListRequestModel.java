/*
 * Request model for a news list: nineteen query fields carry SerialUnit indexes 0 through 18 in
 * declaration order, and the untagged fields above them are not among those indexes. Like the
 * other SkySerialList models here, isFromProtocal is fixed to true and the remaining hooks use the
 * interface defaults.
 */
package com.selmetix.sky.business.requestMod;

import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SkySerialList;

public  class SkyNewsListRequestModel implements SkySerialList{
    //属性
    public String referType;
    //不使用
    public boolean isNewslive;
    //不使用
    public String returnfields;
    //不使用
    public boolean isWindCode;
    //不使用
    public boolean onlyImportance;
    //不使用
    public boolean haspic;
    //不使用
    public boolean hasabstract;
    @SerialUnits(@SerialUnit(0))
    public String areacode;
    @SerialUnits(@SerialUnit(1))
    public String channel;
    @SerialUnits(@SerialUnit(2))
    public String contents;
    @SerialUnits(@SerialUnit(3))
    public String industrycode;
    @SerialUnits(@SerialUnit(4))
    public String lanuage;
    @SerialUnits(@SerialUnit(5))
    public String newsID;
    @SerialUnits(@SerialUnit(6))
    public String sectercode;
    @SerialUnits(@SerialUnit(7))
    public String section;
    @SerialUnits(@SerialUnit(8))
    public String sitename;
    @SerialUnits(@SerialUnit(9))
    public String sourceid;
    @SerialUnits(@SerialUnit(10))
    public String tagcode;
    @SerialUnits(@SerialUnit(11))
    public String title;
    @SerialUnits(@SerialUnit(12))
    public String windcode;
    /**
     * Starts as the preset list "1,2,4,5,6,7"; a caller that leaves it alone keeps that list.
     */
    @SerialUnits(@SerialUnit(13))
    public String sourcetype = "1,2,4,5,6,7";
    @SerialUnits(@SerialUnit(14))
    public String condition;
    /**
     * Paging values are strings, so a page size of 20 is set as "20".
     */
    @SerialUnits(@SerialUnit(15))
    public String pagesize;
    @SerialUnits(@SerialUnit(16))
    public String pageno;
    @SerialUnits(@SerialUnit(17))
    public String begindate;
    @SerialUnits(@SerialUnit(18))
    public String enddate;


    /**
     * Leaves every field at its declared default: sourcetype preset, the rest null or false.
     */
    public SkyNewsListRequestModel() {
    }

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
