/*
 * Carries a request for a user's root node of a given data type, with a flag asking for the node
 * to be created when missing.
 */
package com.selmetix.sky.business.requestMod;

import com.selmetix.init.iface.IData;

public class SkyGetRootNodeRequest implements IData {

    /// <summary>
    /// 用户id
    /// </summary>
    public long a_userID;

    /// <summary>
    /// 数据类型
    /// </summary>
    public byte b_dataType;

    /// <summary>
    /// 是否在节点不存在时候创建此节点
    /// </summary>
    public boolean c_isCreated;


    /// <summary>
    /// 用户id
    /// </summary>

    public long getA_userID() {
        return a_userID;
    }

    /// <summary>
    /// 数据类型
    /// </summary>
    public byte getB_dataType() {
        return b_dataType;
    }


    /// <summary>
    /// 是否在节点不存在时候创建此节点
    /// </summary>
    public boolean getC_isCreated() {
        // Returns false on a fresh instance, since Java initializes boolean fields to false, until
        // setC_isCreated(true) is called.
        return c_isCreated;
    }

    public void setA_userID(long a_userID) {
        this.a_userID = a_userID;
    }

    public void setB_dataType(byte b_dataType) {
        this.b_dataType = b_dataType;
    }

    public void setC_isCreated(boolean c_isCreated) {
        this.c_isCreated = c_isCreated;
    }
}
