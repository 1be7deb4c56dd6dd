/*
 * Ties the native library's lifecycle to the connection state, as a singleton that registers a
 * connection listener and a push plugin when it is built. When tunnel 0 connects, it initializes
 * the native side, re-initializes it if the connect state changed, or syncs the session id, and
 * then reports status 2. Requests issued by native code go through sendRequest and are kept in
 * pendingRequests by serial number until their response arrives. Responses, errors and class-996
 * pushes are fed back through DefenderWrapper.onHandleMessageImpl. The ready flag gates forwarding
 * in every path.
 */
package com.selmetix.safe.sky;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmetix.safe.DefenderWrapper;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.iface.ISkyMsgHandlerPlugin;
import com.selmetix.sky.login.plug.SkyPluginSet;
import com.selmetix.util.WindFileUtil;

import lib.common.base.util.StringUtil;
import lib.core.net.SkyLog;
import lib.core.net.SkyConnectManager;
import lib.core.net.error.SkyError;
import lib.core.net.listener.SkyConnectListener;
import lib.core.net.listener.SkyConnectListenerDefaults;
import lib.core.net.listener.SkyResponseListener;
import lib.core.net.request.SkyRequest;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefenderApi {

    /**
     * Set only from the native initialize result and cleared by release. The listeners and
     * sendRequest read it to decide whether to forward anything.
     */
    public volatile boolean ready = false;
    public final ConcurrentHashMap<Integer, SkyRequest> pendingRequests = new ConcurrentHashMap<>();
    /**
     * The connect state recorded after the last tunnel-0 connection. It is compared on the next
     * connection to detect a change.
     */
    public int connectState = 0;
    public boolean useArm64 = true;
    public String sessionId;

    //连接状态变化
    public SkyConnectListener connectionListener = new SkyConnectListener() {
        @Override
        public void onTunnelConnected(int tunnelId) {
            if (tunnelId == 0) {
                int currentConnectState = SkyProcessor.getInstance().getConnectState();
                // If the state recorded at the last connection differs from the current one, the
                // native side is released, which sets ready to false. The next branch then runs a
                // fresh initialize instead of a session-id update.
                if (ready && connectState != currentConnectState) {
                    release();
                }
                if (!ready) {
                    initialize();
                } else {
                    updateSessionId();
                }
                DefenderApi.this.onConnectStatus(2);
                connectState = SkyProcessor.getInstance().getConnectState();
            }
        }

        @Override
        public void onConnectStateChanged(int connectType, String tunnelid) {
            if (!ready) {
                return;
            }

            // Connect type 0 updates the session and reports status 2, and -1 reports status 1.
            // Any other type is ignored.
            if (connectType == 0) {
                updateSessionId();
                DefenderApi.this.onConnectStatus(2);
            } else if (connectType == -1) {
                DefenderApi.this.onConnectStatus(1);
            }
        }

        @Override
        public void onTunnelCreated(int tunnelType, String s) {
            SkyConnectListenerDefaults.onTunnelCreated(this, tunnelType, s);
        }

        @Override
        public void onConnecting(int connectType, String tunnelId) {
            SkyConnectListenerDefaults.onConnecting(this, connectType, tunnelId);
        }

        @Override
        public void onError(SkyError skyError, int errorType, int tunnelId) {
            SkyConnectListenerDefaults.onError(this, skyError, errorType, tunnelId);
        }

        @Override
        public boolean onAppStateChanged(boolean isCurrentBackground, int duration) {
            return SkyConnectListenerDefaults.onAppStateChanged(this, isCurrentBackground, duration);
        }

        @Override
        public void onConnectFailed(int connectType, String tunnelId) {
            SkyConnectListenerDefaults.onConnectFailed(this, connectType, tunnelId);
        }
    };

    public ISkyMsgHandlerPlugin messagePlugin = new ISkyMsgHandlerPlugin() {
        @Override
        public String supportSkyType() {
            return "SKY";
        }

        @Override
        public void onMessage(int i, int i1, int i2, byte[] bytes, int i3) {

        }

        @Override
        public void onPushMessage(int appClass, int command, int argCode, int errorCode, byte[] bytes, int length) {
            if (!ready) {
                return;
            }
            // Only pushes for app class 996 are forwarded, the same value initialize passes as
            // protocolType. The arguments shift one position: command goes in as appClass, argCode
            // as command, errorCode as serial number, and 0 as the error number.
            if (appClass == 996) {
                DefenderWrapper.onHandleMessageImpl(command, argCode, errorCode, 0, bytes, length);
            }
        }
    };

    public final SkyResponseListener responseListener = new SkyResponseListener() {
        @Override
        public void onSkyError(int errorCode, int serialNum) {
            // Only requests still tracked in pendingRequests are reported. They go to native code
            // with error number -1 and an empty body.
            SkyRequest request = pendingRequests.get(serialNum);
            if (request != null) {
                DefenderWrapper.onHandleMessageImpl(request.appClass, request.commandId, serialNum, -1, new byte[0], 0);
            }
        }

        @Override
        public void onSkyMessageReceive(SkyMessage skyMessage) {
            //接收并解析响应
            long fullCommand = unsigned(skyMessage.getCommand());
            int appClass = (int) (fullCommand >> 20);
            int command = (int) (fullCommand - ((long) appClass << 20));
            int serialNum = skyMessage.getSkyHeader().getSerialNum();

            DefenderWrapper.onHandleMessageImpl(appClass, command, serialNum, 0, skyMessage.getBodyBytes(), skyMessage.getLength());
            // The entry is dropped only after native code has handled the response.
            pendingRequests.remove(serialNum);
        }
    };

    /**
     * The instance is created when this holder class is first initialized, through getInstance.
     * Its constructor then registers the listener and plugin once.
     */
    public static class InstanceHolder {
        public static final DefenderApi instance = new DefenderApi();

        public static DefenderApi getInstance() {
            return instance;
        }
    }

    public static DefenderApi getInstance() {
        return InstanceHolder.getInstance();
    }

    public DefenderApi() {
        SkyConnectManager.getInstance().addConnectListener(connectionListener);
        SkyPluginSet.getInstance().register("onSkyMessagePlugin", messagePlugin);
    }

    public final long unsigned(int value) {
        return value & 0xFFFFFFFFL;
    }

    /**
     * Returns the APK's parent directory with a trailing slash, falling back to the files dir's
     * parent. It has a side effect: useArm64 is cleared when "lib/arm64" is missing there. It must
     * therefore run before buildDeviceJson, which initialize does.
     */
    public final String getAppDir() {
        File appPathFile = new File(SkyInitApi.context.getPackageResourcePath());
        if (!appPathFile.exists()) {
            appPathFile = SkyInitApi.context.getFilesDir();
        }
        if (appPathFile.getParentFile() == null) {
            return "";
        }
        File libArm64File = new File(appPathFile.getParentFile(), "lib/arm64");
        if (!libArm64File.exists()) {
            useArm64 = false;
        }
        return appPathFile.getParentFile().getAbsolutePath() + "/";
    }

    /**
     * Uses a "clog" folder under the app root dir, or under the cache dir if the root is missing.
     * If the folder cannot be created, it returns the bare cache dir path.
     */
    public final String getLogDir() {
        File appCache;
        File rootDir = WindFileUtil.getRootDir();
        if (!rootDir.exists()) {
            appCache = SkyInitApi.context.getCacheDir();
        } else {
            appCache = rootDir;
        }
        File logDir = new File(appCache, "/clog/");
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) {
                return SkyInitApi.context.getCacheDir().getAbsolutePath();
            }
        }
        return logDir.getAbsolutePath();
    }

    public final String buildDeviceJson() {
        JSONObject device = new JSONObject();
        device.put("plat", "ANDROID");
        if (useArm64) {
            device.put("cpu", "ARM64");
        } else {
            device.put("cpu", "ARM");
        }
        device.put("osVersion", "" + Build.VERSION.SDK_INT);
        return device.toJSONString();
    }

    /**
     * Does nothing when already ready or when any directory or the package name is empty. The
     * stored sessionId becomes the baseline for updateSessionId. The device JSON is passed in the
     * deviceId slot, the version as "versionName.buildNumber", and the current connect state as
     * connectStatus.
     */
    public final void initialize() {
        if (ready) {
            return;
        }
        String appDir = getAppDir();
        String xlogDir = getLogDir();
        String wua = SkyInitApi.config.getPackageName();
        if (TextUtils.isEmpty(appDir) || TextUtils.isEmpty(xlogDir) || TextUtils.isEmpty(wua)) {
            return;
        }
        sessionId = SkyProcessor.getInstance().getSessionId();
        String device = buildDeviceJson();
        int currentSession;
        int currentConnectState = SkyProcessor.getInstance().getConnectState();
        currentSession = currentConnectState;
        ready = DefenderWrapper.initializeImpl(appDir, xlogDir, wua,
                device, "",
                SkyInitApi.config.getVersionName() + "." + SkyInitApi.config.getBuildNumber(),
                1, currentSession, 996);
    }

    public final void onConnectStatus(int status) {
        DefenderWrapper.onHandleConnectStatusImpl(status);
    }

    /**
     * Native code is told only when the id changed, but the new id is stored either way, so the
     * next call compares against it.
     */
    public final void updateSessionId() {
        String currentSessionId = SkyProcessor.getInstance().getSessionId();
        if (!StringUtil.isEqual(currentSessionId, sessionId)) {
            DefenderWrapper.changeSessionIdImpl(currentSessionId);
        }
        sessionId = currentSessionId;
    }

    public final void release() {
        if (!ready) {
            return;
        }
        // Cleared before the native release so that sendRequest and the listeners stop forwarding
        // from this point on.
        ready = false;
        DefenderWrapper.releaseImpl();
    }

    /**
     * Returns -1 without sending while not ready. Only positive serial numbers are tracked for
     * response routing.
     */
    public int sendRequest(short appClass, int command, byte[] bodys, int bodysize) {
        if (!ready) {
            return -1;
        }
        SkyRequest request = new SkyRequest();
        request.appClass = appClass;
        request.commandId = command;
        request.body = bodys;
        request.bodysize = bodysize;
        request.receive = responseListener;
        request.skylog = new SkyLog("通讯安全库消息");
        int serialNum = SkyProcessor.getInstance().sendMessage(request);
        if (serialNum > 0) {
            pendingRequests.put(serialNum, request);
        }
        return serialNum;
    }

    public Map<String, String> mergeHeaders(Map<String, String> headerMap, String url) {
        // A null URL is replaced with an empty string before it reaches native code.
        if (url == null) {
            url = "";
        }
        return DefenderWrapper.getHeadersImpl(headerMap, url);
    }

}
