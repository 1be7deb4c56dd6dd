/*
 * Wraps an IM command body as a SkyMessage, folding an application class and a command id into one
 * command value when the request is built.
 */
package com.selmetix.sky.api.data;

import app.net.ServerNameHolder;

/**
 * 用于承载Im消息指令
 */
public class ImSkyRequestMessage extends SkyMessage {

    private final int appClass;

    private final int commandId;



    public ImSkyRequestMessage(int appClass, int commandId, byte[] body, ServerNameHolder serverNameHolder) {
        this.appClass = appClass;
        this.commandId = commandId;

        bodyBytes = body;
        skylog = serverNameHolder;
    }


    @Override
    public void doMakeRequest() {
        getHeader().setSignDealType(MessageHeader.SIGN_PACKET_COMMON_TYPE);  //设置优先级
        // appClass goes into the bits from 20 upward and commandId is added below, so appClass 3
        // with commandId 5 gives 3*1048576+5 = 3145733.
        setCommand((appClass << 20) + commandId);
    }

    @Override
    public Message replicate() {
        // The copy is given the same body array reference and server name holder as this message.
        ImSkyRequestMessage requestMessage = new ImSkyRequestMessage(appClass, commandId, bodyBytes, skylog);
        super.copyTo(requestMessage);
        return requestMessage;
    }
}
