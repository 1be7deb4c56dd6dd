package com.selmetix.sky.protocol.model.request;

/**
 * IM 通道的请求（SkyProcessor.sendWithPlugin）
 */
public abstract class RequestSkyData4Im extends RequestSkyData {
}
