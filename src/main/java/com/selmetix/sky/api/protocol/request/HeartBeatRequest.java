/*
 * A bodiless message that installs a ServerNameHolder as skylog in its constructor and sets its
 * own command in doMakeRequest.
 */
package com.selmetix.sky.api.protocol.request;

import com.selmetix.sky.api.data.SkyMessage;

import app.net.ServerNameHolder;

public class HeartBeatRequest extends SkyMessage {

    public HeartBeatRequest() {
        this.skylog = new ServerNameHolder("心跳包");
    }

    @Override
    public void doMakeRequest() {
        super.doMakeRequest();
        setCommand(10485921);
    }
}
