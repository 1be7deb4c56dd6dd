package com.selmetix.sky.protocol.model;

/**
 * 云端报表数据的头
 */
public class WUDSReportHeader {
    public int version;
    public int recCount;
    public int totalCount;
    public boolean hasPrivilegeInfos;
    public int reserve1;
    public int reserve2;
    public int reserve3;
    public int reserve4;
}
