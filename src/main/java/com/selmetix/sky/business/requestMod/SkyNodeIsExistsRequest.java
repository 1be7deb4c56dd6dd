package com.selmetix.sky.business.requestMod;

import com.selmetix.init.iface.IData;

/// <summary>
/// 判断某个节点是否存在请求数据对象
/// </summary>
public   class SkyNodeIsExistsRequest implements IData{

    /// <summary>
    ///  用户id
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
    ///  用户id
    /// </summary>
    public long getA_userId() {
        // Plain holder. Accessors read and write the public fields with no checks.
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

    public void setA_userId(long a_userId) {
        this.a_userId = a_userId;
    }

    public void setB_dataType(byte b_dataType) {
        this.b_dataType = b_dataType;
    }

    /**
     * A node id left unset is 0.
     */
    public void setC_nodeId(long c_nodeId) {
        this.c_nodeId = c_nodeId;
    }
}
