/*
 * Carries one history entry: bottom and tab types, optional extra info, update time, a data list
 * and onlyMark, a composite key. The constructors build onlyMark by joining their type arguments
 * with %. The setters leave it unchanged, so rebuildOnlyMark must be called after changing the
 * types through setters.
 */
package com.selmetix.db;

import java.util.List;

/**
 * @description : DB History Model 对外表类
 */
public class DBHistoryModel {
    private String updateTime;
    private String bottomType;
    private String tabType;
    private String otherInfo;

    /**
     * Stays empty under the no-argument constructor until rebuildOnlyMark runs.
     */
    private String onlyMark = "";

    private List dataList;

    public DBHistoryModel() {

    }

    public DBHistoryModel(String bottomType, String tabType) {
        setBottomType(bottomType);
        setTabType(tabType);
        // For bottomType "home" and tabType "news" this gives "home%news".
        onlyMark = bottomType + "%" + tabType;
    }

    public DBHistoryModel(String bottomType, String tabType, String otherInfo) {
        setBottomType(bottomType);
        setTabType(tabType);
        setOtherInfo(otherInfo);
        onlyMark = bottomType + "%" + tabType + "%" + otherInfo;
    }

    public DBHistoryModel(String bottomType, String tabType, List dataList) {
        setBottomType(bottomType);
        setTabType(tabType);
        onlyMark = bottomType + "%" + tabType;
        this.dataList = dataList;
    }

    public DBHistoryModel(String bottomType, String tabType, String otherInfo, List dataList) {
        setBottomType(bottomType);
        setTabType(tabType);
        setOtherInfo(otherInfo);
        onlyMark = bottomType + "%" + tabType + "%" + otherInfo;
        this.dataList = dataList;
    }

    /**
     * Always joins all three parts; with otherInfo null, string concatenation gives
     * "home%news%null" rather than the two-part form the two-argument constructors produce.
     */
    public void rebuildOnlyMark() {
        onlyMark = bottomType + "%" + tabType + "%" + otherInfo;
    }

    public List getDataList() {
        return dataList;
    }

    public String getOnlyMark() {
        return onlyMark;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setBottomType(String bottomType) {
        this.bottomType = bottomType;
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
