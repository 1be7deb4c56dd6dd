package com.selmetix.sky.business.requestMod;

import com.selmetix.init.iface.IData;

/**
 * Plain holder. Accessors read and write the public fields with no checks.
 */
public class SkyUpdateNodeRequest implements IData {

    /// <summary>
    /// 用户id
    /// </summary>
    public long a_userId;

    /// <summary>
    /// 数据类型
    /// </summary>
    public byte b_dataType;

    /// <summary>
    /// 节点id
    /// </summary>
    public long c_nodeId;

    /// <summary>
    /// 父节点id
    /// </summary>
    public long d_parentId;

    /// <summary>
    /// 节点数据值
    /// </summary>
    public byte[] e_nodevalue;


    /// <summary>
    ///用户id
    /// </summary>
    public long getA_userId() {
        return a_userId;
    }
    /// <summary>
    /// 数据类型
    /// </summary>
    public byte getB_dataType() {
        return b_dataType;
    }

    /// <summary>
    /// 节点id
    /// </summary>
    public long getC_nodeId() {
        return c_nodeId;
    }

    /// <summary>
    /// 父节点id
    /// </summary>
    public long getD_parentId() {
        return d_parentId;
    }

    /// <summary>
    /// 节点数据值
    /// </summary>
    public byte[] getE_nodevalue() {
        // Returns the stored array reference, not a copy.
        return e_nodevalue;
    }

    public void setA_userId(long a_userId) {
        this.a_userId = a_userId;
    }

    public void setB_dataType(byte b_dataType) {
        this.b_dataType = b_dataType;
    }

    public void setC_nodeId(long c_nodeId) {
        this.c_nodeId = c_nodeId;
    }

    /**
     * Defaults to 0 when never set.
     */
    public void setD_parentId(long d_parentId) {
        this.d_parentId = d_parentId;
    }

    /**
     * Keeps the caller's array reference, so later changes to it show through.
     */
    public void setE_nodevalue(byte[] e_nodevalue) {
        this.e_nodevalue = e_nodevalue;
    }
}
