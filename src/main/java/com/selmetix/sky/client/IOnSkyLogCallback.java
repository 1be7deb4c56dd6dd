package com.selmetix.sky.client;

import com.sun.jna.Callback;

/**
 * 原生 SkyClient 的日志回调
 */
public interface IOnSkyLogCallback extends Callback {
    void invoke(int iLevel, String msg);
}
