package com.selmetix.sky.api.protocol.request;

import com.selmetix.sky.api.data.SkyMessage;

import app.common.sky.SkyLog;

public class HeartBeatRequest extends SkyMessage {

    public HeartBeatRequest() {
        this.skylog = new SkyLog("心跳包");
    }

    @Override
    public void doMakeRequest() {
        super.doMakeRequest();
        setCommand(10485921);
    }
}
