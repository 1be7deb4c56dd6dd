package com.selmetix.sky.protocol.model.request;

/**
 * 经代理插件发送的请求（SkyProcessor.sendWithPlugin）
 */
public abstract class RequestSkyData4Proxy extends RequestSkyData {
}
