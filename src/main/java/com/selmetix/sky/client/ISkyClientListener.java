package com.selmetix.sky.client;

/**
 * 原生 SkyClient 的连接与消息事件
 */
public interface ISkyClientListener {
    void OnConnectedEvent(int addrID);

    void OnDisconnectEvent(int addrID);

    void OnSkyMessage(ISkyMessage skyMsg) throws Exception;
}
