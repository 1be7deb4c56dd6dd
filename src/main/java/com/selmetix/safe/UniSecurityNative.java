/*
 * Java side of a native security SDK: public *Impl wrappers forward to native methods only when
 * SafeNativeHolder reports the library loaded. The native code calls back through PostReqMsg to
 * send requests over SkySecurity and through OnEvent to log events. getHeadersImpl serializes a
 * map for the native side and merges the headers it returns back into that same map.
 */
package com.selmetix.safe;

import android.text.TextUtils;

import com.selmetix.init.iface.IData;
import com.selmetix.safe.sky.SkySecurity;

import app.base.log.core.Logger;
import runtime.annotation.CalledByNative;

import java.util.Map;

public class UniSecurityNative implements IData {

    static {
        // 触发本地库加载
        SafeNativeHolder.isLoadedLibrary();
    }

    // 通用初始化安全SDK
    public static boolean initializeImpl(String sub_appId, String sub_appKey, String appId,
                                         String appKey, String channelId, String address, String pkName, int debugLog, int heart, int connectServer) {
        // Returns false without calling native code when the library flag is off; otherwise it
        // returns the native result.
        if (SafeNativeHolder.isLoadedLibrary())
            return initialize(sub_appId, sub_appKey, appId, appKey, channelId, address, pkName, debugLog, heart, connectServer);
        return false;
    }

    private static native boolean initialize(String sub_appId, String sub_appKey, String appId, String appKey, String channelId, String address, String pkName, int debugLog, int heart, int connectServer);


    private static native void release();

    // 释放资源
    public static void releaseImpl() {
        if (SafeNativeHolder.isLoadedLibrary())
            release();
    }

    // 通知native连接状态
    public static void onHandleConnectStatusImpl(int status) {
        if (SafeNativeHolder.isLoadedLibrary())
            onHandleConnectStatus(status);
    }

    // 通知native收到的消息
    public static boolean onHandleMessageImpl(int appClass, int command, int lengthe, int flags, byte[] buffer, int offset) {
        // The native call returns nothing, so this method returns false in every case.
        if (SafeNativeHolder.isLoadedLibrary())
            onHandleMessage(appClass, command, lengthe, flags, buffer, offset);
        return false;
    }

    private static native void onHandleConnectStatus(int status);

    // 通知native收到的消息
    private static native void onHandleMessage(int appClass, int command, int lengthe, int flags, byte[] buffer, int offset);

    //native调用Java发消息的
    @CalledByNative
    private static int PostReqMsg(short cmd, int seq, byte[] data, int data_len) {
        // Forwards the native-built request unchanged and hands SkySecurity's result back to the
        // native caller.
        return SkySecurity.getInstance().sendRequest(cmd, seq, data, data_len);
    }

    // native回调的Java的方法
    @CalledByNative
    private static void OnEvent(int event_id, String info) {
        Logger.info("OnEvent", " event=" + event_id + " info=" + info);
    }

    private static native boolean changeSessionId(String sessionId);

    public static boolean changeSessionIdImpl(String sessionId) {
        // Null or empty session ids are skipped; the return value is false whether or not the
        // native call runs.
        if (SafeNativeHolder.isLoadedLibrary() && !TextUtils.isEmpty(sessionId)) {
            changeSessionId(sessionId);
        }
        return false;
    }

    private static native String getHeaders(String sourceStr, String urlPath, int length);

    /**
     * Mutates and returns the given map; when the library isn't loaded it comes back unchanged.
     */
    public static Map<String, String> getHeadersImpl(Map<String, String> datas, String urlPath) {
        long startTime = System.currentTimeMillis();
        if (SafeNativeHolder.isLoadedLibrary()) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : datas.entrySet()) {
                // Entries are joined as "key:value," with null values left out; a map {a=1,
                // b=null} becomes "a:1,".
                if (entry.getValue() != null) {
                    builder.append(entry.getKey())
                            .append(":")
                            .append(entry.getValue())
                            .append(",");
                }
            }
            String header = getHeaders(builder.toString(), urlPath, 1024);
            String[] headers = header.split(",");
            String[] headerPairs;
            if (headers.length > 0) {
                for (String h : headers) {
                    // Only pieces with exactly one colon and a non-empty key and value are kept,
                    // so from "X:1,Y:2:3,Z:" only X=1 is added; existing keys are overwritten.
                    if (h.contains(":")) {
                        headerPairs = h.split(":");
                        if (headerPairs.length == 2) {
                            String key = headerPairs[0];
                            String value = headerPairs[1];
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                datas.put(key, value);
                            }
                        }
                    }
                }
            }
        }
        // Elapsed time is logged even when the library isn't loaded.
        long usedTime = System.currentTimeMillis() - startTime;
        Logger.debug("SkySecurity", "getHeaders 耗时 " + usedTime);
        return datas;
    }

}
