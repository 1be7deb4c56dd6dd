/*
 * Serializable holder of one location result, with every field public and typed String. It holds
 * longitude and latitude, address parts from province down to street number, a full address, a
 * description and a permission value. toString prints every field in declaration order, and a null
 * field appears as the text null.
 */
package com.selmetix.wfc.enterprise.models;

public class LocationInfo implements IData { 

    /**
     * 经度
     */
    public String longitude;
    
    /**
     * 纬度
     */
    public String latitude;

    /**
     * 省
     */
    public String province;

    /**
     * 市
     */
    public String city;

    /**
     * 区
     */
    public String district;

    /**
     * 街道
     */
    public String street;

    /**
     * 街道门牌
     */
    public String streetnum;

    /**
     * 详细地址
     */
    public String addr;

    /**
     * 地址描述
     */
    public String describe;

    /**
     * 定位权限
     */
    public String locatepermission;


    @Override
    public String toString() {
        return "LocationInfo{" +
                "longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", streetnum='" + streetnum + '\'' +
                ", addr='" + addr + '\'' +
                ", describe='" + describe + '\'' +
                ", locatepermission='" + locatepermission + '\'' +
                '}';
    }
}
