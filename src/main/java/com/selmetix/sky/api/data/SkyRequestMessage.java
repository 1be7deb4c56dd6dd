/*
 * Request message built from a combined command value, a body and a descriptive holder;
 * doMakeRequest writes sign deal type 3 and that command into the header. commandId is kept only
 * so replicate can pass it on.
 */
package com.selmetix.sky.api.data;

import app.net.ServerNameHolder;

public class SkyRequestMessage extends SkyMessage {

    private final int appClassAndCommand;
    private final int commandId;

    public SkyRequestMessage(int appClassAndCommand, int commandId, byte[] bytes, ServerNameHolder cmd) {
        this.appClassAndCommand = appClassAndCommand;
        this.commandId = commandId;
        this.bodyBytes = bytes;
        this.skylog = cmd;
    }

    @Override
    public void doMakeRequest() {
            getHeader().setSignDealType(3);
            //命令字
            setCommand(this.appClassAndCommand);
    }


    @Override
    public Message replicate() {
        // The new request shares the same body array, and copyTo then copies the sky header
        // fields.
        SkyRequestMessage skyRequestMessage = new SkyRequestMessage(this.appClassAndCommand,this.commandId,this.bodyBytes,this.skylog);
        super.copyTo(skyRequestMessage);
        return skyRequestMessage;
    }
}
