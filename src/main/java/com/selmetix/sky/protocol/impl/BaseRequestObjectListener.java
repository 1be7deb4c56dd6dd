package com.selmetix.sky.protocol.impl;

import com.selmetix.sky.protocol.listener.BaseRequestListener;

/**
 * 应答解析为一个 T 对象
 */
public abstract class BaseRequestObjectListener<T> implements BaseRequestListener {
    public abstract void render(T object);
}
