/*
 * Caches a product ID together with how its permission was obtained.
 */
package com.selmetix.sky.business.permission.model;

import com.selmetix.init.iface.IData;

/**
 * 数据缓存类
 */
public class SpeedData implements IData {
    public enum AuthFlag {
        AUTH_REAL, //表明是真正的权限
        AUTH_DELAY, //表明是延迟权限，但只能从免费产品中获得
        AUTH_DELAY_CAN_BUY; //表明是延迟权限，但可以从收费产品中获得

    }

    public String productID;
    public AuthFlag authFlag = AuthFlag.AUTH_REAL;

    /**
     * True for both delay flags; a new instance defaults to AUTH_REAL and so reports false.
     */
    public boolean isDelay() {
        return authFlag != AuthFlag.AUTH_REAL;
    }

}
