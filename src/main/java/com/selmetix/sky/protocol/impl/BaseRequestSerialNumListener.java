package com.selmetix.sky.protocol.impl;

import com.selmetix.sky.protocol.listener.BaseRequestListener;

import java.util.List;

/**
 * 应答解析为 T 的列表，并带上应答的流水号
 */
public abstract class BaseRequestSerialNumListener<T> implements BaseRequestListener {
    public abstract void render(List<T> list, int serialNum);
}
