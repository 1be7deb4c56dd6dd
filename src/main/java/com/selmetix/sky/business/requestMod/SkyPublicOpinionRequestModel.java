/*
 * Plain data holder for a public-opinion query, with no SerialUnit indexes unlike the
 * SkySerialList models; every field is a String and stays null until set.
 */
package com.selmetix.sky.business.requestMod;

import com.selmetix.init.iface.IData;

public class SkyPublicOpinionRequestModel implements IData {

    public String product; //是必填的

    public String referType;

    public String begindate;

    public String enddate;

    public String pageno;

    public String pagesize;

    public String v2004; //E.词条  多个词条使用空格间隔  V2004是词条和权重的参数，其中V2016之后对多个词条的负面打分权重起作用，V2002表示多个词条之间是And还是OR的关系

    public String v2002;//J.操作符(负面打分、敏感词识别统计、热门词汇打分 参数集合)

    public String v2025;

    public String windcode;

    public String industrycode;

}
