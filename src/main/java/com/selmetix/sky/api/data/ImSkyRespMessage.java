/*
 * Response message type whose isWmMsg always reports true.
 */
package com.selmetix.sky.api.data;

/**
 * ImSkyRespMessage回包指令
 *
 */
public class ImSkyRespMessage extends SkyMessage {

    public boolean isWmMsg() {
        return true;
    }
}
