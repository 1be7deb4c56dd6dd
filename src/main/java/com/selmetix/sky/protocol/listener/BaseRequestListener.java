package com.selmetix.sky.protocol.listener;

import com.selmetix.sky.api.BaseHandle;
import com.selmetix.sky.protocol.model.Error;
import com.selmetix.sky.protocol.model.Token;

/**
 * 请求结果的监听
 */
public interface BaseRequestListener {
    void onError(Error error, Token<?> token, BaseHandle handle, Object errorData);
}
