/*
 * Bridges Java to a native library that is loaded in the static initializer. Each public *Impl
 * method checks the load again before calling its native counterpart, so a library that failed to
 * load turns calls into no-ops that return false or the untouched map. getHeadersImpl flattens a
 * header map into "key:value," text, passes it to native code with the URL, and merges the same
 * format back into the map. Native code calls back into OnEvent for logging and PostReqMsg to send
 * requests through the DefenderApi singleton.
 */
package com.selmetix.safe;

import android.text.TextUtils;

import com.selmetix.init.iface.IData;
import com.selmetix.safe.sky.DefenderApi;

import common.annotation.CalledByNative;

import lib.core.natives.SoLoadHelper;

import java.util.Map;

public class DefenderWrapper implements IData {
    static {
        SoLoadHelper.INSTANCE.ensureLoaded();
    }

    private static native boolean initialize(String s1, String s2, String s3, String s4, String s5, String s6, int i1, int i2, int i3);

    private static native void release();

    private static native String getHeaders(String s1, String s2, int i1);

    private static native boolean changeSessionId(String sessionId);

    private static native void onHandleConnectStatus(int status);

    private static native void onHandleMessage(int appClass, int commandId, int serialNum, int errorNo, byte[] body, int bodysize);


    /**
     * Mutates and returns the caller's map. Entries with null values are left out of the text sent
     * to native code, and existing keys are overwritten by returned ones.
     */
    public static Map<String, String> getHeadersImpl(Map<String, String> headerMap, String url) {
        if (SoLoadHelper.INSTANCE.ensureLoaded()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> stringStringEntry : headerMap.entrySet()) {
                if (stringStringEntry.getValue() != null) {
                    sb.append(stringStringEntry.getKey());
                    sb.append(":");
                    sb.append(stringStringEntry.getValue());
                    sb.append(",");
                }
            }
            String headers = getHeaders(sb.toString(), url, 1024);
            // Returned items are parsed by plain splitting, so an item must have exactly one colon
            // and a non-empty key and value. For example, "a:b" is merged, while "a:b:c" splits
            // into three parts and ":b" has an empty key, so both are dropped.
            String[] headerItems = headers.split(",");
            if (headerItems.length > 0) {
                for (String headerItem : headerItems) {
                    if (headerItem.contains(":")) {
                        String[] itemSplits = headerItem.split(":");
                        if (itemSplits.length == 2) {
                            String key = itemSplits[0];
                            String value = itemSplits[1];
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                headerMap.put(key, value);
                            }
                        }
                    }
                }
            }
        }
        return headerMap;
    }

    public static boolean initializeImpl(String rootdir, String logdir, String packageName,
                                         String deviceId, String utdid, String appversion,
                                         int initialsession, int connectStatus, int protocolType) {
        if (SoLoadHelper.INSTANCE.ensureLoaded()) {
            return initialize(rootdir, logdir, packageName, deviceId, utdid, appversion, initialsession, connectStatus, protocolType);
        }
        return false;
    }


    public static void releaseImpl() {
        if (SoLoadHelper.INSTANCE.ensureLoaded()) {
            release();
        }
    }

    public static boolean changeSessionIdImpl(String sessionId) {
        if (SoLoadHelper.INSTANCE.ensureLoaded()) {
            // A null or empty session id is not passed to native code.
            if (!TextUtils.isEmpty(sessionId)) {
                changeSessionId(sessionId);
            }
        }
        return false;
    }

    public static void onHandleConnectStatusImpl(int connectState) {
        if (SoLoadHelper.INSTANCE.ensureLoaded()) {
            onHandleConnectStatus(connectState);
        }
    }

    public static boolean onHandleMessageImpl(int appClass, int command, int serialno, int errorno, byte[] body, int length) {
        if (SoLoadHelper.INSTANCE.ensureLoaded()) {
            onHandleMessage(appClass, command, serialno, errorno, body, length);
        }
        return false;
    }

    /**
     * Invoked from native code. The event code and text are only logged.
     */
    @CalledByNative
    private static void OnEvent(int e, String str) {
        lib.core.log.api.Logger.log("OnEvent", " event=" + e + " info=" + str);
    }

    /**
     * Invoked from native code to send a request. It returns the serial number from
     * DefenderApi.sendRequest, or -1 while DefenderApi is not ready.
     */
    @CalledByNative
    private static int PostReqMsg(short appClass, int command, byte[] body, int bodySize) {
        return DefenderApi.getInstance().sendRequest(appClass, command, body, bodySize);
    }
}
