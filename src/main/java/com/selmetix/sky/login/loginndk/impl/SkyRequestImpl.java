/*
 * Bridges native request callbacks to SkyProcessor. Request bytes are copied out of native memory
 * into a Packet and sent, and the reply body is written back into the native response buffer along
 * with its length. Two appClass/commandId pairs count as login requests: they go out with a fixed
 * 3000 ms timeout, and their reply is also parsed into a LoginResponse. That LoginResponse is kept
 * for getLoginResponse until cleaLoginInfo resets it.
 */
package com.selmetix.sky.login.loginndk.impl;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;
import com.selmetix.log.log1.Logger;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.api.protocol.response.LoginResponse;
import com.selmetix.sky.login.loginndk.callback.ISkyRequest;

import app.net.ServerNameHolder;
import sky.codec.Packet;
import app.login.SkyLogTrace;
import sky.protocol.codec.PacketStream;

public class SkyRequestImpl implements ISkyRequest
{
    /**
     * Set only on the login path when unSerialize succeeds, read by getLoginResponse and reset to
     * null by cleaLoginInfo; a failed parse leaves the previous value in place.
     */
    private LoginResponse mLoginResponse;

    @Override
    public int sendMessage(short appClass, int commandId, Pointer request, long length, Pointer response, LongByReference responseLength, int timeout)
    {
		Packet packet = new Packet();
        packet.appClass = appClass;
        packet.commandId = commandId;
        // length is narrowed to int before the copy, so the body holds exactly the bytes the
        // native side passed in, starting at offset 0.
        packet.body = request.getByteArray(0, (int)length);
        packet.bodysize = packet.body.length;
        SkyMessage resMsg = null;
        if (isLoginRequest(appClass, commandId)) {
            packet.skylog = new ServerNameHolder(String.format("登录库登录请求 appClass = %s, commandId = %s", appClass, commandId));
            // Login requests ignore the caller's timeout argument and always wait up to 3000
            // through buildRequestMessage, while other requests use buildMessage with the given
            // timeout.
            resMsg = SkyProcessor.getInstance().buildRequestMessage(packet, 3000);
            // A missing reply or a reply without body bytes returns -1 before any native memory is
            // written and before mLoginResponse is touched.
            if (resMsg == null || resMsg.getBodyBytes() == null) {
                SkyLogTrace.log(" Ndk 登录请求响应为空");
                return -1;
            }
            // A parse failure here is only logged: the raw body is still written back and the
            // method still returns 0.
            createLoginResponse(resMsg);
        } else {
            packet.skylog = new ServerNameHolder(String.format("登录库请求 appClass = %s, commandId = %s", appClass, commandId));
            resMsg = SkyProcessor.getInstance().buildMessage(packet, timeout);
            if (resMsg == null || resMsg.getBodyBytes() == null) {
                return -1;
            }
        }

        byte[] dst = resMsg.getBodyBytes();
        // The native caller must supply a response buffer with room for dst.length bytes; the
        // reply is written from offset 0, and responseLength tells the caller how many bytes are
        // valid.
        response.write(0L, dst, 0, dst.length);
        responseLength.setValue(dst.length);

        return 0;
    }

    private void createLoginResponse(SkyMessage resMsg) {
        LoginResponse skyResponse = new LoginResponse();
        // unSerialize is given the message's serialized data and length, and its boolean decides
        // whether the new object replaces mLoginResponse.
        boolean isReturn = skyResponse.unSerialize(resMsg.getSerializedData(), resMsg.getLength());
        if (isReturn) {
            mLoginResponse = skyResponse;
        } else {
            SkyLogTrace.log(" Ndk 登录响应反序列化失败");
        }
    }

    /**
     * Decodes a body laid out as one byte, two length-prefixed UTF-8 strings, two little-endian
     * ints and eight more length-prefixed strings, and logs the fields joined by " $$$ ". Each
     * short length is read as an argument, so it is consumed before its string. A body too short
     * for this layout throws, the stack trace is printed, and nothing is logged.
     */
    private void println(Packet packet) {
        PacketStream stream = new PacketStream(packet.body, 0, packet.body.length, false);

        StringBuilder sb = new StringBuilder();
        try {
            sb.append(stream.readByte()).append(" $$$ ")
                    .append(stream.readUtf8String(stream.readShortLittleEndian())).append(" $$$ ")
                    .append(stream.readUtf8String(stream.readShortLittleEndian())).append(" $$$ ")
                    .append(stream.readIntLittleEndian()).append(" $$$ ")
                    .append(stream.readIntLittleEndian()).append(" $$$ ")
                    .append(stream.readUtf8String(stream.readShortLittleEndian())).append(" $$$ ")
                    .append(stream.readUtf8String(stream.readShortLittleEndian())).append(" $$$ ")
                    .append(stream.readUtf8String(stream.readShortLittleEndian())).append(" $$$ ")
                    .append(stream.readUtf8String(stream.readShortLittleEndian())).append(" $$$ ")
                    .append(stream.readUtf8String(stream.readShortLittleEndian())).append(" $$$ ")
                    .append(stream.readUtf8String(stream.readShortLittleEndian())).append(" $$$ ")
                    .append(stream.readUtf8String(stream.readShortLittleEndian())).append(" $$$ ")
                    .append(stream.readUtf8String(stream.readShortLittleEndian())).append(" $$$ ");
            Logger.getInstance().logInfo("sky_login", "ndk = " + sb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param appClass 应用类型
     * @param commandId 请求号
     * @return 是否为登录请求
     */
    private boolean isLoginRequest(short appClass, int commandId) {
        // Only the pairs (1005, 604) and (1005, 626) are login requests; any other appClass or
        // commandId takes the plain buildMessage path.
        if (appClass == 1005 && commandId == 604) {
            return true;
        }

        if (appClass == 1005 && commandId == 626) {
            return true;
        }
        return false;
    }

    /**
     * 清理回调临时信息
     */
    public void cleaLoginInfo() {
        // After this, getLoginResponse returns null until the next login reply parses
        // successfully.
        mLoginResponse = null;
    }

    public LoginResponse getLoginResponse() {
        return mLoginResponse;
    }
}
