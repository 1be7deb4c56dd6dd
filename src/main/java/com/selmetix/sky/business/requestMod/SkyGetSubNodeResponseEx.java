/*
 * Wraps the child nodes returned for a node as an array of SkyGetRootNodeResponseEx, one element
 * per child.
 */
package com.selmetix.sky.business.requestMod;

import com.selmetix.init.iface.IData;
import com.selmetix.sky.business.responseMod.SkyGetRootNodeResponseEx;

/// <summary>
/// 获取某个节点的所有子节点回应
/// </summary>
public class SkyGetSubNodeResponseEx implements IData{
    /// <summary>
    ///获得所有子节点
    /// </summary>
    public SkyGetRootNodeResponseEx[] a_res;


    /**
     * Null until setA_res is called.
     */
    public SkyGetRootNodeResponseEx[] getA_res() {
        return a_res;
    }

    public void setA_res(SkyGetRootNodeResponseEx[] a_res) {
        this.a_res = a_res;
    }
}
