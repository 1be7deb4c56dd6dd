package com.selmetix.sky.business.requestMod;

import com.selmetix.init.iface.IData;

/**
 * 保存用户数据请求
 */
public class SkySaveUserData implements IData {

    /// <summary>
    /// 用户id
    /// </summary>
    public int a_userid;

    /// <summary>
    /// 获取的用户数据key
    /// </summary>
    public String b_dataKey;

    /// <summary>
    /// 原始数据
    /// </summary>
    public byte[] c_rawData;

    /// <summary>
    ///用户id
    /// </summary>
    public int getA_userid() {
        return a_userid;
    }

    /// <summary>
    /// 获取的用户数据key
    /// </summary>
    public String getB_dataKey() {
        return b_dataKey;
    }

    /// <summary>
    /// 原始数据
    /// </summary>
    public byte[] getC_rawData() {
        // Returns the stored array reference, not a copy.
        return c_rawData;
    }

    public void setA_userid(int a_userid) {
        this.a_userid = a_userid;
    }

    public void setB_dataKey(String b_dataKey) {
        this.b_dataKey = b_dataKey;
    }

    /**
     * Keeps the caller's array reference, so later changes to it show through.
     */
    public void setC_rawData(byte[] c_rawData) {
        this.c_rawData = c_rawData;
    }
}
