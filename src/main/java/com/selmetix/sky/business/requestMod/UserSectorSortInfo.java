/*
 * Holds one sector sort entry: a sector ID and its parent ID as strings, and a numeric sort value,
 * all private behind getters and setters.
 */
package com.selmetix.sky.business.requestMod;

import com.selmetix.init.iface.IData;

/**
 * SkyGetUserSectorSortInfoRequest结果的实体类
 */

public class UserSectorSortInfo implements IData {


    /**
     * sectorId : 0x0670100000000000
     *   parentId : 0x0070000000000000
     *   sort : 10330
     */

    private String sectorId;

    private String parentId;

    private double sort;


    public String getParentId() {
        return parentId;
    }

    public String getSectorId() {
        return sectorId;
    }

    public double getSort() {
        return sort;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSectorId(String sectorId) {
        this.sectorId = sectorId;
    }

    /**
     * sort is a double, so a whole value such as 10330 reads back as 10330.0.
     */
    public void setSort(double sort) {
        this.sort = sort;
    }
}
