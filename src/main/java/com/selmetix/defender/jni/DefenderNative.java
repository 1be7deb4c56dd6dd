/*
 * Bridges Java callers to a native library that adjusts request headers, sets up and changes a
 * session, and releases it. The static block loads the library and calls native init once. Each
 * public *Impl wrapper reaches its native method only when that setup succeeded, so a failed load
 * makes every call a no-op with a default result. getHeadersImpl turns a map into comma-separated
 * "key:value" text and merges the native reply back into the same map.
 */
package com.selmetix.defender.jni;

import android.text.TextUtils;

import app.bridge.AppContext;
import app.log.LogHelper;

import com.selmetix.init.iface.IData;

import java.util.Map;

public class DefenderNative implements IData {
    public static boolean initialized;

    static {
        // Any Throwable is caught here, including UnsatisfiedLinkError from a missing library, so
        // class loading never fails and initialized stays false.
        try {
            System.loadLibrary("defenderHelper");
            init(AppContext.INSTANCE.isEnabled());
            // Set only after both the library load and init complete.
            initialized = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Called from the native library to report events
    @runtime.annotation.CalledByNative
    private static void OnEvent(int eventId, String data) {
        // Only logs the event at error level; nothing else reacts to it here.
        LogHelper.error("OnEvent", " event=" + eventId + " info=" + data);
    }

    private static native void init(boolean debug);

    private static native boolean changeSessionId(String sessionId);

    private static native boolean initialize(String startupId, String token, String host, String appName, String clientVersion, String deviceName, String os, String osVersion, int appVersion, int protocol, int userId);

    private static native String getHeaders(String original, String host, int length);

    private static native void release();

    public static boolean initializeImpl(String startupId, String token, String host, String appName, String clientVersion, String deviceName, String os, String
            osVersion, int appVersion, int protocol, int userId) {
        // Without a loaded library this returns false and native code is never touched.
        if (initialized) {
            return initialize(startupId, token, host, appName, clientVersion, deviceName, os, osVersion, appVersion, protocol, userId);
        }
        return false;
    }

    /**
     * Passes the headers to the native library as "key:value," pairs and puts
     * the returned pairs back into the given map.
     */
    public static Map<String, String> getHeadersImpl(Map<String, String> originalHeaders, String host) {
        if (initialized) {
            StringBuilder origin = new StringBuilder();
            for (Map.Entry<String, String> entry : originalHeaders.entrySet()) {
                if (entry.getValue() != null) {
                    origin.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
                }
            }
            // Entries with null values were skipped above. The reply is split on commas and then
            // colons, so a pair whose value holds ':' yields more than two parts and is dropped,
            // e.g. "a:1,b:x:y" keeps only a=1.
            String[] headers = getHeaders(origin.toString(), host, 1024).split(",");
            for (String header : headers) {
                if (header.contains(":")) {
                    String[] kv = header.split(":");
                    if (kv.length == 2) {
                        String key = kv[0];
                        String value = kv[1];
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            // Existing keys are overwritten and new ones added; the caller's map
                            // is changed in place and also returned.
                            originalHeaders.put(key, value);
                        }
                    }
                }
            }
        }
        return originalHeaders;
    }

    public static void releaseImpl() {
        if (initialized) {
            release();
        }
    }

    public static boolean changeSessionIdImpl(String sessionId) {
        // The native result is discarded; this method returns false in every case.
        if (initialized && !TextUtils.isEmpty(sessionId)) {
            changeSessionId(sessionId);
        }
        return false;
    }
}
