/*
 * Connects a messaging session layer to a native security library. A successful login initializes
 * the native side with directories, device id and device info. If the session serial changes, it
 * releases and then initializes again. Connection changes reach native code as status codes.
 * Requests sent through sendRequest are cached by serial number, so an error callback can still
 * report their app class and command. Replies, pushes and errors all reach native code through
 * onHandleMessageImpl, and the listener callbacks share initialized, sessionId and lastSessionId.
 */
package com.selmetix.safe.sky;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmetix.safe.UniSecurityNative;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.iface.ISkyMsgHandlerPlugin;
import com.selmetix.sky.login.plug.SkyPluginSet;
import com.selmetix.util.WindFileUtil;

import base.app.log.util.Logger;
import base.app.sky.SessionManager;
import base.app.sky.SkyLog;
import base.app.sky.listener.SessionListener;
import base.app.sky.listener.SkyReceiver;
import base.app.sky.request.SkyRequest;
import base.common.lang.util.StringUtil;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class SkySecurity {

    /**
     * INSTANCE is built when this holder class is first loaded, and the outer constructor
     * registers the listener and plugin at that point.
     */
    public static class SingletonHolder {
        public static final SkySecurity INSTANCE = new SkySecurity();

        public static SkySecurity getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Set only from the result of initializeImpl and cleared only by releaseNative, so it tracks
     * whether the native library is currently live.
     */
    public volatile boolean initialized = false;
    /**
     * Maps a send serial number to its request, so error callbacks can recover the app class and
     * command. A reply removes its entry.
     */
    public final ConcurrentHashMap<Integer, SkyRequest> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Session serial seen at the last successful login, used to detect that the session was
     * recreated.
     */
    public int lastSessionId = 0;
    public String sessionId;
    public boolean is64Bit = true;

    public static SkySecurity getInstance() {
        return SingletonHolder.getInstance();
    }

    public SkySecurity() {
        SessionManager.getInstance().addListener(sessionListener);
        SkyPluginSet.getInstance().registerPlugin("onSkyMessage", msgPlugin);
    }

    /**
     * Example: -1 becomes 4294967295, so a later right shift brings in zeros rather than sign
     * bits.
     */
    public final long toUnsignedLong(int x) {
        return ((long) x & 0xffffffffL);
    }

    public SessionListener sessionListener = new SessionListener() {

        @Override
        public void onLoginResult(int result) {
            if (result == 0) {
                //if session be recreated, release it and then init it again
                int newSessionId = SkyProcessor.getInstance().getSessionSerial();
                // Releasing clears initialized, so the branch below initializes again against the
                // new session.
                if (initialized && lastSessionId != newSessionId) {
                    releaseNative();
                }

                // If initNative bails out early, initialized stays false and the next successful
                // login tries again.
                if (!initialized) {
                    initNative();
                } else {
                    //session id may have changed
                    updateSessionId();
                }

                //connect status changes here
                notifyConnectStatus(2);

                // Read after init so the next login compares against the serial the native side
                // was set up with.
                lastSessionId = SkyProcessor.getInstance().getSessionSerial();
            }
        }

        @Override
        public void onConnectStatusChanged(int status, String statusMessage) {
            // Status 0 is sent on as 2 and -1 as 1. Any other status is ignored.
            if (status == 0) {
                updateSessionId();
                //connect status changes here
                notifyConnectStatus(2);
            } else if (status == -1) {
                //connect status changes here
                notifyConnectStatus(1);
            }
        }
    };

    public int sendRequest(short appClass, int commandId, byte[] body, int bodysize) {
        SkyRequest request = new SkyRequest();
        request.appClass = appClass;
        request.commandId = commandId;
        request.body = body;
        request.bodysize = bodysize;
        request.receive = messageReceiver;
        request.skylog = new SkyLog("通讯安全库消息");

        int serialNum = SkyProcessor.getInstance().send(request);

        //cache for callback
        if (serialNum > 0) {
            // Only positive serials are cached, so onSkyError finds nothing for the others.
            pendingRequests.put(serialNum, request);
        }

        return serialNum;
    }

    public final SkyReceiver messageReceiver = new SkyReceiver() {
        @Override
        public void onSkyError(int error, int serialNum) {
            SkyRequest request = pendingRequests.get(serialNum);
            if (request != null) {
                // Errors reach native code with result -1 and an empty body.
                UniSecurityNative.onHandleMessageImpl(request.appClass, request.commandId, serialNum, -1, new byte[0], 0);
            }
        }

        @Override
        public void onSkyMessageReceive(SkyMessage message) {
            short appClass;
            int command = message.getCommand();
            long unsignedCommand = toUnsignedLong(command);
            // upper bits of the command carry the app class, the low 20 bits the command id
            appClass = (short) (unsignedCommand >> 20);
            command -= (appClass << 20);

            int serialNum = message.getSkyHeader().getSerialNum();

            UniSecurityNative.onHandleMessageImpl(appClass, command, serialNum, 0, message.getBodyBytes(), message.getLength());

            // Removed after native handling, so a later error for this serial is not reported.
            pendingRequests.remove(serialNum);
        }
    };

    public ISkyMsgHandlerPlugin msgPlugin = new ISkyMsgHandlerPlugin() {
        @Override
        public void onPushMessage(int i, int i1, int i2, byte[] bytes, int i3) {
            // Pushes carry no pending request and are handed on with result 0.
            UniSecurityNative.onHandleMessageImpl(i, i1, i2, 0, bytes, i3);
        }

        @Override
        public void onMessage(int i, int i1, int i2, byte[] bytes, int i3) {

        }
    };

    public final void updateSessionId() {
        String newSessionId = SkyProcessor.getInstance().getSessionId();
        // Native code is told only when the id differs from the last one stored.
        if (!StringUtil.isEqual(newSessionId, sessionId)) {
            UniSecurityNative.changeSessionIdImpl(newSessionId);
        }

        sessionId = newSessionId;
    }

    public final String getLogDir() {
        return WindFileUtil.getRootPath() + "/clog/";
    }

    /**
     * @return 终端信息, 如 {"plat":"ANDROID","cpu":"ARM","osVersion":"16"}
     */
    public final String buildDeviceInfo() {
        JSONObject obj = new JSONObject();
        obj.put("plat", "ANDROID");

        // is64Bit is decided by getRootDir, so that must run first, as initNative does. Until then
        // it defaults to ARM64.
        if (is64Bit) {
            obj.put("cpu", "ARM64");
        } else {
            obj.put("cpu", "ARM");
        }

        obj.put("osVersion", "" + Build.VERSION.SDK_INT);
        return obj.toJSONString();
    }

    public final String getRootDir() {
        // Falls back to the files directory if the package resource path does not exist. The
        // parent of that file is the root.
        File root = new File(SkyInitApi.context.getPackageResourcePath());
        if (!root.exists()) {
            root = SkyInitApi.context.getFilesDir();
        }

        if (root.getParentFile() == null) {
            return "";
        }

        // If there is no lib/arm64 folder under the root, the device is treated as 32-bit ARM.
        File folder64 = new File(root.getParentFile(), "lib/arm64");
        if (!folder64.exists()) {
            is64Bit = false;
        }

        return root.getParentFile().getAbsolutePath() + "/";
    }

    public final void initNative() {
        if (initialized) {
            return;
        }

        String root = getRootDir();
        String logDir = getLogDir();
        String deviceId = SkyInitApi.config.getDeviceId();
        // Any empty value aborts without touching initialized.
        if (TextUtils.isEmpty(root) || TextUtils.isEmpty(logDir) || TextUtils.isEmpty(deviceId)) {
            return;
        }

        Logger.debug("SkySecurity", "rootDir = " + root);

        String sessionId = SkyProcessor.getInstance().getSessionId();
        String deviceInfo = buildDeviceInfo();
        // The session serial is what gets passed to initializeImpl as its connect status argument.
        int connectStatus = SkyProcessor.getInstance().getSessionSerial();
        String pushMsgCmdSet = "";

        initialized = UniSecurityNative.initializeImpl(root, logDir, sessionId, deviceId, deviceInfo, pushMsgCmdSet, SkyInitApi.config.getVersionName() + "." + SkyInitApi.config.getVersionCode(), 1, connectStatus, 999);
    }

    public final void notifyConnectStatus(int status) {
        UniSecurityNative.onHandleConnectStatusImpl(status);
    }

    /**
     * 释放本地资源
     */
    public final void releaseNative() {
        // The guard ensures releaseImpl runs at most once per successful initialization.
        if (initialized) {
            initialized = false;
            UniSecurityNative.releaseImpl();
        }
    }
}
