package com.selmetix.sky.business.requestMod;

import com.selmetix.init.iface.IData;

/// <summary>
/// 获取某个节点的所有子节点请求
/// </summary>
public class SkyGetSubNodeRequest implements IData {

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
    /// 是否包含他的节点数据值
    /// </summary>
    public boolean d_hasNodeValue;

    /// <summary>
    /// 是否添加该节点
    /// </summary>
    public boolean e_isSubNode;


    /// <summary>
    /// 用户id
    /// </summary>
    public long getA_userId() {
        // These accessors use "Id", while SkyAddNodeRequest uses "ID". Keep each class's spelling
        // when matching names.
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
    /// 是否包含他的节点数据值
    /// </summary>
    public boolean getD_hasNodeValue() {
        return d_hasNodeValue;
    }

    /// <summary>
    /// 是否添加该节点
    /// </summary>
    public boolean getE_isSubNode() {
        return e_isSubNode;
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
     * Defaults to false, so node values are left out unless set.
     */
    public void setD_hasNodeValue(boolean d_hasNodeValue) {
        this.d_hasNodeValue = d_hasNodeValue;
    }

    /**
     * Defaults to false unless set.
     */
    public void setE_isSubNode(boolean e_isSubNode) {
        this.e_isSubNode = e_isSubNode;
    }
}
