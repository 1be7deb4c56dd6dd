/*
 * Carries the fields for adding a node under a parent: user ID, data type, parent ID and the
 * node's raw bytes, with plain getters and setters.
 */
package com.selmetix.sky.business.requestMod;

import com.selmetix.init.iface.IData;

public class SkyAddNodeRequest implements IData{

    /// <summary>
    /// 用户id
    /// </summary>
    public long a_userID;

    /// <summary>
    /// 数据类型
    /// </summary>
    public byte b_dataType;

    /// <summary>
    /// 父节点ID
    /// </summary>
    public long c_parentID;

    /// <summary>
    /// 节点数据值
    /// </summary>
    public byte[] d_nodeValue;

    /// <summary>
    /// 用户id
    /// </summary>
    public long getA_userID() {
        return a_userID;
    }

    public byte getB_dataType() {
        return b_dataType;
    }

    public long getC_parentID() {
        return c_parentID;
    }

    /// <summary>
    /// 节点数据值
    /// </summary>
    public byte[] getD_nodeValue() {
        return d_nodeValue;
    }

    public void setA_userID(long a_userID) {
        this.a_userID = a_userID;
    }

    public void setB_dataType(byte b_dataType) {
        this.b_dataType = b_dataType;
    }

    public void setC_parentID(long c_parentID) {
        this.c_parentID = c_parentID;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show up through
     * getD_nodeValue.
     */
    public void setD_nodeValue(byte[] d_nodeValue) {
        this.d_nodeValue = d_nodeValue;
    }
}
