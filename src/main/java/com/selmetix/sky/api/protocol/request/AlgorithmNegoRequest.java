/*
 * A message that defines no body of its own and sets its command after the base preparation, so
 * that value wins over any the base assigns.
 */
package com.selmetix.sky.api.protocol.request;

import com.selmetix.sky.api.data.SkyMessage;

public class AlgorithmNegoRequest extends SkyMessage {

    @Override
    public void doMakeRequest() {
        super.doMakeRequest();
        setCommand(10485764);
    }
}
