package com.selmetix.sky.client;

/**
 * 异步请求的上下文：请求消息和调用方附带的对象
 */
public interface IASyncCBContext {
    ISkyMessage getRequestMsg();

    Object getUserExObject();
}
