package com.selmetix.sky.protocol.impl;

import com.selmetix.sky.protocol.listener.BaseRequestListener;

import java.util.List;

/**
 * 应答解析为 T 的列表
 */
public abstract class BaseRequestListListener<T> implements BaseRequestListener {
    public abstract void render(List<T> list);
}
