/*
 * Plugin receiving server traffic: pushed messages carry a subscribeId, replies carry none;
 * supportSkyType returns a type string.
 */
package com.selmetix.sky.iface

interface ISkyMsgHandlerPlugin : ISkyPlugin {

    /**
     * 服务器推送给客户端的消息
     */
    fun onPushMessage(subscribeId: Int, appClassId: Int, commandId: Int, requestId: Int, body: ByteArray, bodySize: Int)

    /**
     * 收到服务器返回消息
     */
    fun onMessage(appClassId: Int, commandId: Int, requestId: Int, body: ByteArray, bodySize: Int)

    fun supportSkyType(): String

}
