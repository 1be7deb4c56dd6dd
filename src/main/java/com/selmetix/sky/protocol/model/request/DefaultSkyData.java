package com.selmetix.sky.protocol.model.request;

import com.selmetix.sky.protocol.model.IntegerToken;

import app.net.ServerNameHolder;
import app.sky.listener.SkyMessageListener;
import sky.codec.Packet;

/**
 * BaseBo 发给 SkyProcessor 的数据包
 */
public class DefaultSkyData extends Packet {
    /** 网络不可用 */
    public static final IntegerToken SKY_NETWORK_ERROR_TOKEN = new IntegerToken(-1);
    /** Sky 未登录 */
    public static final IntegerToken SKY_UN_LOGIN = new IntegerToken(-3);

    public void setAppClass(int appClass) {
        this.appClass = appClass;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public void setReceiver(SkyMessageListener receiver) {
        this.receive = receiver;
    }

    public void setSkylog(ServerNameHolder skylog) {
        this.skylog = skylog;
    }

    public void setBody(byte[] body, int bodysize) {
        this.body = body;
        this.bodysize = bodysize;
    }
}
