/*
 * Authorization result: a time, a count and a two-dimensional AuthInfoChild grid.
 */
package com.selmetix.sky.business.permission.model;

import com.selmetix.init.iface.IData;

public class AuthInfo implements IData {
    public String time;

    /**
     * 应有权限的个数
     */
    public int result;

    public AuthInfoChild[][] contents;
}
