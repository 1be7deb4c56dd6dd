package com.selmetix.sky.protocol.model.request;

import app.net.ServerNameHolder;
import app.sky.listener.SkyMessageListener;

import java.util.List;

/**
 * 一个业务请求：应用类别、命令号、请求参数（按顺序写入报文体）和应答监听。见 BaseBo.dealSkyOperation。
 */
public abstract class RequestSkyData {

    public abstract List<?> reqeustData();

    public abstract int getAppClass();

    public abstract int getCommandId();

    public abstract SkyMessageListener getListener();

    public ServerNameHolder getSkylog() {
        return null;
    }
}
