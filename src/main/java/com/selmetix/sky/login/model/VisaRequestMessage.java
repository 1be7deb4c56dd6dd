/*
 * SkyMessage subclass carrying raw body bytes whose command is the appClass given at construction,
 * with sign deal type 3 set on the header.
 */
package com.selmetix.sky.login.model;

import com.selmetix.sky.api.data.Message;
import com.selmetix.sky.api.data.SkyMessage;

public class VisaRequestMessage extends SkyMessage {

    private final int appClass;

    public VisaRequestMessage(int appClass, byte[] bodyBytes) {
        this.appClass = appClass;
        this.bodyBytes = bodyBytes;
    }

    @Override
    public void doMakeRequest() {
        getHeader().setSignDealType(3);
        setCommand(appClass);
    }

    @Override
    public Message replicate() {
        // The copy gets the same appClass and bodyBytes reference, and super.copyTo then carries
        // over the base message state.
        VisaRequestMessage argMsg = new VisaRequestMessage(appClass, bodyBytes);
        super.copyTo(argMsg);
        return argMsg;
    }
}
