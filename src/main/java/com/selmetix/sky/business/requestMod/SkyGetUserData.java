/*
 * Carries a request to read one piece of user data, identified by a user ID and a data key.
 */
package com.selmetix.sky.business.requestMod;

import com.selmetix.init.iface.IData;

/**
 * 获取用户数据请求
 */
public class SkyGetUserData implements IData {

    /// <summary>
    /// 用户id
    /// </summary>
    public int a_userid;

    /// <summary>
    /// 获取的用户数据key
    /// </summary>
    public String b_dataKey;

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

    /**
     * The user ID is an int here, unlike the long IDs of the node requests.
     */
    public void setA_userid(int a_userid) {
        this.a_userid = a_userid;
    }

    public void setB_dataKey(String b_dataKey) {
        this.b_dataKey = b_dataKey;
    }


}
