/*
 * Routes application requests to the remote service through one process-wide SkyClient and keeps
 * that client logged in. Sends go through sendInternal, which checks login state and a per-command
 * rate limiter, then either posts the message on a connected client or parks it in pendingRequests
 * until onLoginSuccess resends it or a delayed timeout fails it. Reconnects run as connectTask on
 * a dedicated HandlerThread whose looper is wrapped by looperLoop. Session events from the
 * SubscribeSink and LoginListener callbacks are moved to the UI thread before the registered sinks
 * hear them, and status changes go out as package-local broadcasts.
 */
package com.selmetix.sky;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.log.log1.Logger;
import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.sky.api.data.AuthData;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.api.data.SkyRequestMessage;
import com.selmetix.sky.login.plug.SkyPluginSet;
import com.selmetix.sky.utils.NumberUtils;
import com.selmetix.sky.utils.Threading;

import app.base.common.util.AppInfo;
import app.callback.ValueCallback2;
import app.startup.StartupScheduler;
import app.diag2.ReportUploader;
import app.net.NetworkManager;
import app.net.ServerNameHolder;
import sky.login.listener.LoginListener;
import sky.client.SkyRequestInfo;
import sky.client.ConnectionHelper;
import sky.client.KeepAliveManager;
import sky.client.PendingRequest;
import sky.client.RateLimiter;
import sky.client.SkyClient;
import sky.client.SkyRouter;
import h.k.t.g0.callback.SubscribeListener;
import h.k.t.g0.callback.SubscribeSink;
import sky.codec.Packet;
import app.login.LoginResultCallback;
import app.login.SkyLogTrace;
import app.login.SkyLoginManager;
import app.sky.site.SiteManager;
import h.k.t.l0.visa.LegacyVisaInfo;
import h.k.t.l0.visa.VisaInfo;
import h.k.t.l0.visa.VisaManager;
import app.sky.listener.SkyErrorListener;
import app.sky.listener.SkyMessageListener;
import app.util.StringUtil;
import app.core.util.env.AppEnvUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 1. 应用层需要远程访问时由此加工入口
 * 2. 管理指令管道，验证用户状态，组织指令报文
 *
 */
public class SkyProcessor implements SubscribeSink, LoginListener {

    /**
     * Optional remap of packet.appClass applied by mapAppClass before a request id is encoded;
     * while null, app classes pass through unchanged.
     */
    public static Map<Integer,Integer> appClassMapping = null;

    /**
     * Filled by parseOtherInfo from AuthData.otherInfo, and reset to "" or -1 when setAuthData
     * receives null.
     */
    public String initPhone;
    public String initMail;
    public int initState;
    public int level;

    /**
     * Extra sinks told about session events after callback; within this class they are only added
     * and iterated on the UI thread.
     */
    public final List<SubscribeSink> listeners = new ArrayList<>();

    /**
     * Used only as a lock, so that two threads cannot both see a dead HandlerThread and recreate
     * it twice.
     */
    public final Threading threading = new Threading();
    private Handler handler;
    public HandlerThread handlerThread;

    public SubscribeSink   callback;
    /**
     * Current client; createSession replaces it, so methods copy it to a local before use to keep
     * one consistent instance.
     */
    private SkyClient           session;

    public final SkyRequestInfo config = SkyInitApi.INSTANCE.getConfig();

    public final KeepAliveManager heartbeat;
    private final SkyLoginManager sessionManager;
    public final SkyRouter connectHelper;

    /**
     * elapsedRealtime of the last reconnect attempt, used by connectTask to drop attempts closer
     * than 200 ms apart.
     */
    private long     lastConnectTime = 0;

    /**
     * One-shot callback for the next re-login after session expiry; notifyLoginResult calls it
     * once and clears it.
     */
    public ValueCallback2<String> loginCallback;

    /**
     * Packs the app class above bit 20 and the command id below it, e.g. appClass 3, commandId 5
     * gives 3145728 + 5 = 3145733; commandId must stay below 1048576 or it spills into the
     * app-class bits.
     */
    public int encodeRequestId(final int appClass, final int commandId) {
        return (appClass << 20) + commandId;
    }

    /**
     * Reconnect attempt run on the work thread; connectSky keeps at most one queued copy of it.
     */
    private final Runnable connectTask = new Runnable() {

        @Override
        public void run() {
            // Each early return below leaves the connection as it is; a later awakeConnect or
            // heartbeat reconnect posts the task again.
            if (isOnline()) {
                return;
            }

            // 降低连接开销
            final long ms = SystemClock.elapsedRealtime();
            if (ms - lastConnectTime < 200) {
                return;
            }

            // 无网络情况
            if (!NetworkUtils.isConnected()) {
                return;
            }

            // A login already in progress owns the client, so starting autoLogin now would replace
            // its session.
            if (sessionManager.isLoggingIn()) {
                return;
            }

            lastConnectTime = SystemClock.elapsedRealtime();

            // Moves the old client's unanswered requests into pendingRequests before autoLogin
            // replaces that client, so they can be resent after login or failed by timeout.
            restorePendingRequests();
           int recode = sessionManager.autoLogin();

            // Zero means the login succeeded, so any further queued copy of this task is dropped;
            // a positive code is handled like a kick-out through onRange, which resets the
            // session; negative codes are left alone.
            if (recode == 0) {
                handler.removeCallbacks(connectTask);
            } else if (recode > 0) {
                onRange(2, recode);
            }
        }
    };

    /**
     * Requests waiting for a connected, logged-in client, keyed by serial number (stored in
     * PendingRequest's errorCode). Guard every access with synchronized on this map; each entry
     * ends either resent by onLoginSuccess or failed by removeTimedOut.
     */
    public final HashMap<Integer, PendingRequest> pendingRequests = new HashMap<>();

    /**
     * 账户登录状态
     */
    public enum LoginState {
        LOGIN_STATE_NONE,                 // 无登录信息
        LOGIN_STATE_ANONYMOUS,            // 匿名用户
        LOGIN_STATE_INSTITUTIONAL,        // 机构用户
        LOGIN_STATE_NO_PHONE,             // 无手机号
        LOGIN_STATE_PHONE                 // 有手机号
    }

    /**
     * Broadcasts a connection status change limited to this app's package via setPackage.
     */
    public final void sendNetStatus(int stateCode,String text) {
        Intent netIntent = new Intent();
        netIntent.setAction("wind.android.net.NETSTATUS_CHANGE");
        netIntent.setPackage(SkyInitApi.INSTANCE.getContext().getPackageName());
        netIntent.putExtra("NET_TYPE", "SKY");
        netIntent.putExtra("STATUS", stateCode);
        netIntent.putExtra("RET_MSG",text);
        NetworkManager.getInstance().sendBroadcast(netIntent);
    }

    /**
     * 获取登录状态: 兼容旧的.
     */
    public static LoginState getLoginState() {
        // Checks run in order: missing AuthData or empty loginName is NONE, an "SJZC_" prefix is
        // ANONYMOUS, AccountID up to 10000000 is INSTITUTIONAL, and only then does the phone
        // decide, e.g. AccountID 10000001 with no phone gives NO_PHONE.
        final AuthData authData = getInstance().getAuthData();
        if (authData == null) {
            return LoginState.LOGIN_STATE_NONE;
        } else if (TextUtils.isEmpty(authData.loginName)) {
            return LoginState.LOGIN_STATE_NONE;
        } else if (authData.loginName.startsWith("SJZC_")) {
            return LoginState.LOGIN_STATE_ANONYMOUS;
        } else if (authData.AccountID <= 10000000) {
            return LoginState.LOGIN_STATE_INSTITUTIONAL;
        }

        if (TextUtils.isEmpty(authData.UserPhone)) {
            return LoginState.LOGIN_STATE_NO_PHONE;
        }

        return LoginState.LOGIN_STATE_PHONE;
    }

    /**
     * session是否可用: 兼容旧的.
     *
     * @return session是否可用
     */
    public static boolean isSessionReady() {
        // Requires both the login manager's logged-in-or-offline state and stored AuthData.
        return getInstance().sessionManager.isLoginOrOffline() &&
                getInstance().getAuthData() != null;
    }

    /**
     * 供应用层调用: 兼容旧的.
     *
     * @return session已经登录成功
     */
    public static boolean isLoginValid() {
        // True only for a ready session whose user is neither unknown nor anonymous.
        LoginState loginState = getLoginState();
        return isSessionReady() &&
                (loginState != LoginState.LOGIN_STATE_NONE) &&
                (loginState != LoginState.LOGIN_STATE_ANONYMOUS);
    }

    /**
     * Holder class, so the singleton, and the work thread its constructor starts, are created on
     * the first getInstance call.
     */
    public static class InstanceHolder {
        public static SkyProcessor instance = new SkyProcessor();
    }

    public static SkyProcessor getInstance() {
        return InstanceHolder.instance;
    }


    public static Handler getWorkHandler2(){
        return SkyProcessor.getInstance().getWorkHandler();
    }

    /**
     * 初始化工作线程和事件队列
     */
    public final void initThread(){
        // Order matters: looperLoop is queued at the front before the handler exists, so every
        // later task runs inside the nested Looper.loop that survives exceptions.
        handlerThread = new HandlerThread("SkyProcessor", Process.THREAD_PRIORITY_URGENT_AUDIO);
        handlerThread.start();
        postInitialTask(handlerThread);
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * initThread runs first so the work thread and handler exist before the collaborators are
     * built.
     */
    private SkyProcessor() {
        initThread();
        sessionManager = new SkyLoginManager(this);
        connectHelper = new SkyRouter(this);
        // Keep-alive callbacks: reconnect and keepAlive when offline both go through awakeConnect,
        // keepAlive when online sends a heartbeat on the current client, and terminate closes the
        // client.
        heartbeat = new KeepAliveManager(new ConnectionHelper() {
            @Override
            public void reconnect() {
                awakeConnect();
            }

            @Override
            public void keepAlive() {
                if (!isOnline()) {
                    awakeConnect();
                } else {
                    SkyProcessor.this.session.requestHeartbeat();
                }
            }

            @Override
            public boolean isConnected() {
                return isOnline();
            }

            @Override
            public boolean isLoggedIn() {
                // Logged in means the manager reports logged-in-or-offline and no login is
                // running.
                return !sessionManager.isLoggingIn() && sessionManager.isLoginOrOffline();
            }

            @Override
            public void terminate() {
                logoutSession();
            }
        });
    }

    public int sendDefault(final Packet packet) {
        return sendWithTimeout(packet, 10000);
    }

    public int sendAdaptive(final Packet packet, final int version) {
        // When offline the packet goes through the router on the work handler instead of the
        // client.
        return isOnline() ? sendWithDefaultVersion(packet, version) : connectHelper.send(packet, version, getWorkHandler());
    }

    public int sendWithDefaultVersion(final Packet request, final int version) {
        return sendInternal(request, true, version, 10000);
    }

    public int send(final Packet message) {
        // Passes -909 as the timeout value, unlike sendDefault's 10000 ms.
        return sendWithTimeout(message, -909);
    }

    public int sendWithTimeout(final Packet request, final int timeout) {
        return sendInternal(request, false, 0, timeout);
    }

    public int sendWithPlugin(final Packet request, final int version) {
        // The plugin set returns -1 when it does not take the message; the request then goes out
        // as a normal versioned send, otherwise the plugin's key is returned.
        final int key = SkyPluginSet.getInstance().postProxyMessage(request, version);
        return key == -1 ? sendWithDefaultVersion(request, version) : key;
    }

    public final boolean checkCallAllowed(final int type, final int commandId, final ServerNameHolder name) {
        // Key is appClass-commandId-name, e.g. "3-5-" when no server name is given.
        final String key = type + "-" + commandId + "-" + (name == null ? "" : name.name);
        final RateLimiter limiter = RateLimiter.INSTANCE;
        // A tripped limiter blocks the call; sendInternal then reports -100011.
        if (limiter.isTripped(key, 30)) {
            Logger.getInstance().logInfo("sky_connect", "sky postMessage: 调用熔断 " +
                    Log.getStackTraceString(new Throwable(key + "请求被熔断")));
            return false;
        }

        // A call from an unsafe thread is only logged, with a stack trace in debug mode, and is
        // still allowed.
        if (limiter.isUnsafeThread()) {
            String logStr;
            if (SkyInitApi.isDebugMode()) {
                logStr = "sky postMessage: 被不安全线程调用 >>> " + key + "\n" +
                        Log.getStackTraceString(new Throwable(Thread.currentThread().getName()));
            } else {
                logStr = "sky postMessage: 被不安全线程调用 >>> " + key;
            }
            Logger.getInstance().logInfo("sky_connect", logStr);
        }
        return true;
    }

    /**
     * Returns the serial number used to match the reply, or -1 for a null packet or no logged-in
     * client, or -100011 when rate limited. Every failure also reaches the packet's
     * SkyErrorListener, if it has one.
     */
    public int sendInternal(final Packet packet, final boolean ver, final int curVersion, final int timeout) {
        if (packet == null) {
            return -1;
        }

        final SkyClient session = this.session;
        if (!sessionManager.isLoginOrOffline() || session == null) {
            SkyMessageListener callback = packet.receive;
            if (callback instanceof SkyErrorListener) {
                ((SkyErrorListener)callback).onSkyError(-1, 0);
            }
            return -1;
        }

        if (!checkCallAllowed(packet.appClass, packet.commandId, packet.skylog)) {
            SkyMessageListener callback = packet.receive;
            if (callback instanceof SkyErrorListener) {
                ((SkyErrorListener)callback).onSkyError(-100011, 0);
            }
            return -100011;
        }

        // The serial number is taken before the connection check so the same number keys the
        // message whether it is sent now or parked.
        final int commandNo = session.nextSerialNo(true);

        // Mutates the packet's appClass, so the encoded id below uses the mapped value.
        mapAppClass(packet);

        final int requestId = encodeRequestId(packet.appClass, packet.commandId);
        SkyMessage srm = new SkyRequestMessage(requestId, packet.commandId, packet.body, packet.skylog);

        if (ver) {
            srm.getHeader().setCmdVersion(curVersion);
        }

        final PendingRequest request = new PendingRequest(requestId, srm);
        request.setRetry(true);
        request.setCallback(packet.receive);
        request.setErrorCode(commandNo);
        request.setCompleted(true);
        request.setMockKey(packet.mockKey);

        // Offline: wake the connection and park the request. After 6000 ms it fails with -9999
        // unless onLoginSuccess has already resent it and cleared the map.
        if (!session.isConnected()) {
            awakeConnect();
            synchronized (pendingRequests) {
                pendingRequests.put(commandNo, request);
            }
            handler.postDelayed(() -> timeoutById(commandNo), 6000);
        } else {
            session.addPending(request);
            session.postSendMessage(srm, request.isCompleted(), timeout, commandNo);
            // Tells the keep-alive manager a request went out on the live connection.
            heartbeat.onRequestSent(commandNo);
        }
        return commandNo;
    }

    private void timeoutById(final int key) {
        removeTimedOut(key);
    }

    private void timeoutRequests(final List<Integer> keys) {
        for (final int key : keys) {
            removeTimedOut(key);
        }
    }

    public KeepAliveManager getHeartbeat() {
        return heartbeat;
    }

    public SkyMessage buildMessage(final Packet packet, final int expire) {
        // Online it sends synchronously with a fixed 10000 ms timeout and ignores expire; offline
        // the router uses expire.
        return isOnline() ? buildRequestMessage(packet, 10000) : connectHelper.sendSync(packet, expire);
    }

    /**
     * Runs inline when already on the work thread, otherwise jumps ahead of queued work, unlike
     * runOnWorkThread which appends.
     */
    public void runOnSessionThread(final Runnable action) {
        final Handler handler = getWorkHandler();
        if (Looper.myLooper() == handler.getLooper()) {
            action.run();
        } else {
            handler.postAtFrontOfQueue(action);
        }
    }

    public Handler getWorkHandler() {
        // If the work thread has died it is replaced, and the new handler is returned.
        synchronized (threading) {
            if (!handlerThread.isAlive()) {
                handlerThread.quitSafely();
                initThread();
            }
        }
        return handler;
    }

    public void runOnWorkThread(final Runnable action){
        final Handler handler = getWorkHandler();
        if (Looper.myLooper() == handler.getLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    /**
     * Copies every in-flight request of the current client into pendingRequests, schedules one
     * 6000 ms timeout for all of their keys, then disconnects that client. Does nothing when there
     * is no client.
     */
    private void restorePendingRequests() {
        final SkyClient s = this.session;
        if (s != null) {
            final List<PendingRequest> items = s.getPendingRequests();
            synchronized (pendingRequests) {
                final List<Integer> keys = new ArrayList<>();
                for (final PendingRequest request : items) {
                    keys.add(request.getErrorCode());
                    pendingRequests.put(request.getErrorCode(), request);
                }
                handler.postDelayed(()->timeoutRequests(keys), 6000);
            }
            s.disconnect();
        }
    }

    public SkyMessage buildRequestMessage(final Packet packet, final int timeout) {
        // Returns null with no client. The app class is used as it stands here, without
        // mapAppClass or a serial number.
        final SkyClient s = this.session;
        if (s == null) {
            return null;
        }
        final int commandNo = encodeRequestId(packet.appClass, packet.commandId);
        return s.sendSyncMessage(new SkyRequestMessage(commandNo, packet.commandId, packet.body, packet.skylog), timeout, false);
    }

    private void addListener(final SubscribeSink sink) {
        // Duplicate registrations are ignored.
        if (!listeners.contains(sink)) {
            listeners.add(sink);
        }
    }

    public void setAuthData(final AuthData authData) {
        // otherInfo is parsed into the user fields before the data is stored.
        parseOtherInfo(authData);
        this.sessionManager.getSessionStore().setAuthData(authData);
    }

    public AuthData getAuthData() {
        return sessionManager.getSessionStore().getAuthData();
    }

    public int getAccountId() {
        final AuthData authData = getAuthData();
        return authData == null ? 0 : authData.AccountID;
    }

    public VisaManager getLoginInfo() {
        return sessionManager.getSessionStore().getLoginMeta();
    }

    public String getRequestToken2() {
        final AuthData authData = getAuthData();
        return authData == null ? "" : authData.getRequestToken();
    }

    public int getUserId() {
        final SkyClient session = this.session;
        // A live client's positive source user id wins over the stored one.
        if (session != null && session.getSourceUserId() > 0) {
            return session.getSourceUserId();
        }
        return this.sessionManager.getSessionStore().getUserId();
    }

    public String getSessionToken() {
        return this.sessionManager.getSessionStore().getToken();
    }

    public String getUserName() {
        final AuthData authData = getAuthData();
        return authData == null ? "" : authData.UserName;
    }

    public String getLoginName() {
        final AuthData authData = getAuthData();
        if(authData != null){
            String loginName = getAuthData().loginName;
            return !TextUtils.isEmpty(loginName) ? loginName:"";
        }
        return "";
    }

    public String getEmail2() {
        final AuthData authData = getAuthData();
        return authData == null ? "" : authData.getEmail();
    }

    public String getMobile2() {
        final AuthData authData = getAuthData();
        return authData == null ? "" : authData.getMobile();
    }

    /**
     * Prefers the live client's id, falls back to the stored one, and returns "" rather than null.
     */
    public String getSessionId() {
        String sessionId = null;
        final SkyClient session = this.session;
        if (session != null && session.getSessionId() != null) {
            sessionId = session.getSessionId();
        } else {
            sessionId = this.sessionManager.getSessionStore().getSessionId();
        }
        return sessionId == null ? "" : sessionId;
    }

    public boolean isOnline() {
        SkyClient s = this.session;
        return s != null && s.isConnected();
    }

    public String getDisplayName() {
        final VisaManager loginInfo = sessionManager.getSessionStore().getLoginMeta();
        // A current visa's holder name wins; otherwise the AuthData user name is used.
        if (loginInfo != null && loginInfo.hasVisa()) {
            final VisaInfo sessionControlInfo = (VisaInfo) loginInfo.getCurrentVisa();

            return sessionControlInfo.getHolderName();
        }

        final AuthData userData = getAuthData();
        if (userData != null) {
            return userData.UserName;
        }

        return "";
    }

    public SkyServerBlock getCurrentServerBlock() {
        final SkyClient s = this.session;
        // Uses the connected client's block; otherwise the site manager's current choice.
        if (s != null && s.isConnected() && s.getServerBlock() != null) {
            return s.getServerBlock();
        }
        return SiteManager.INSTANCE.getServerBlock();
    }

    /**
     * Runs on the UI thread; callback is told first, then each listener.
     */
    private void onSessionWillExpire( SkyClient session) {
        SkyLogTrace.logDirect("willUpdateSession，session 过期，将要退出登录状态");

        final SubscribeSink callback = this.callback;
        if (callback != null) {
            callback.onSubscribe(session);
        }

        for (final SubscribeSink sink : this.listeners) {
            sink.onSubscribe(session);
        }
    }

    /**
     * Notifies sinks, stops the heartbeat only when the status belongs to the current client, and
     * broadcasts status -1.
     */
    private void handleSessionStatus(SubscribeListener o) {
        final SubscribeSink callback = this.callback;
        if (callback != null) {
            callback.onListener(o);
            callback.flush();
        }
        for (final SubscribeSink sin2k : listeners) {
            sin2k.onListener(o);
            sin2k.flush();
        }

        if (o == session) {
            heartbeat.stop();
        }

        sendNetStatus(-1, null);
    }

    private void onSessionExpired() {
        SkyLogTrace.logDirect("onUpdateSession session 失效，重新登录");
        // Builds a fresh client and tries one auto-login, then reports the code to loginCallback
        // on the UI thread.
        final int recode = sessionManager.autoLoginAfterOnce(createSession());
        ThreadUtils.runOnUiThread(() -> {
            notifyLoginResult(recode);
        });
    }

    /**
     * Sinks hear about the kick-out before resetSession tears the session down.
     */
    private void handleKickedOut(int type, int code, SkyClient session) {
        SkyLogTrace.logDirect("onKickedOut 被踢出登录，来自type = " + type + " code=" + code);
        final SubscribeSink callback = this.callback;
        if (callback != null) {
            callback.onSubscribe(session);
            callback.onRange(type, code);
        }
        for (final SubscribeSink sink : this.listeners) {
            sink.onSubscribe(session);
            sink.onRange(type, code);
        }
        resetSession();
    }

    /**
     * Removal and error run under the lock, so a request is failed at most once, and a key already
     * resent or failed before is ignored.
     */
    public final void removeTimedOut(final int id) {
        final PendingRequest request;
        synchronized (pendingRequests) {
            request = pendingRequests.remove(id);
            if (request != null) {
                request.onError(-9999, id);
            }
        }
    }

    // 在工作线程上反复执行消息循环，异常后继续运行
    public static void looperLoop() {
        // Sleeps 100 ms once, then re-enters Looper.loop after every exception; debuggable builds
        // rethrow instead, ending the work thread, which getWorkHandler later recreates.
        boolean delay = false;
        for (;;) {
            if (!delay) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                delay = true;
            }
            try {
                Looper.loop();
            } catch (Throwable e) {
                if (AppInfo.isDebuggable()) {
                    throw e;
                } else {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void postInitialTask(final HandlerThread handlerThread) {
        new Handler(handlerThread.getLooper()).postAtFrontOfQueue(SkyProcessor::looperLoop);
    }

    /**
     * Tokens are split on '|' or ';' and each key's value is read after the key and one separator
     * character, e.g. "InitState=1|Level=2" sets initState from "1" and level from "2". A key must
     * start its token for the offsets to hold. Non-null data with empty otherInfo keeps earlier
     * values; null resets all four fields.
     */
    public void parseOtherInfo(final AuthData authData) {
        if (authData != null) {
            try {
                if (!TextUtils.isEmpty(authData.otherInfo)) {
                    final String[] array = authData.otherInfo.split("[\\|;]");
                    for (int i = 0; i < array.length; ++i) {
                        final String s = array[i];
                        if (s.contains("InitState")) {
                            initState = NumberUtils.valueOfInt(s.substring(10));
                        }
                        if (s.contains("Level")) {
                            level = NumberUtils.valueOfInt(s.substring(6));
                        }
                        if (s.contains("InitPhone")) {
                            initPhone = s.substring(10);
                        }
                        if (s.contains("InitMail")) {
                            initMail = s.substring(9);
                        }
                        if (s.contains("TerminalType")) {
                            s.substring(13);
                        }
                    }
                    if (level != 0) {
                        if (initState == 0) {}
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            initState = -1;
            level = -1;
            initPhone = "";
            initMail = "";
        }
    }

    public void switchSiteSilentLogin() {
        // Skipped when a login is running or there is no login to keep.
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (sessionManager.isLoggingIn() || !sessionManager.isLoginOrOffline()) {
                    return;
                }

                SkyLogTrace.enter("切换站点静默登录 resetConnectedToRefreshSession", 4);

                final  SiteManager siteManager = SiteManager.INSTANCE;
                // The old block is read before refresh so both blocks can be passed to
                // onServerBlockChanged.
                final SkyServerBlock oldServerBlock = siteManager.getServerBlock();

                siteManager.refresh();

                // Unanswered requests are moved aside before the new client replaces the old one.
                restorePendingRequests();

                final int recode = sessionManager.autoLoginAfterOnce(createSession());

                final SkyServerBlock newServerBlock = siteManager.getServerBlock();

                SkyLogTrace.log(String.format("recode = %s, oldServerBlock = %s, newServerBlock = %s", recode, oldServerBlock, newServerBlock));
                NetworkManager.getInstance().onServerBlockChanged(oldServerBlock, newServerBlock);

                SkyLogTrace.leaveTrace("切换站点静默登录", 4);
            }
        });
    }

    @Deprecated
    public int loginByAccount(final String userName, final String password, final boolean remember) {
        SkyLogTrace.enter("登录界面, 账号登录", 4);
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            // Cancels a queued reconnect so auto-login does not start a competing session.
            handler.removeCallbacks(connectTask);
            final VisaManager loginInfo = new VisaManager();
            // Explicit account login: not auto-login, with remember as chosen by the caller.
            loginInfo.setAccountInfo(account -> {
                account.setLoginType(5);
                account.setAutoLogin(false);
                account.setRemember(remember);
                account.setUserName(userName);
                account.setPassword(password);
            });
            final int recode = sessionManager.login(createSession(), loginInfo, null);
            SkyLogTrace.leaveTrace("登录界面, 账号登录", 4);
            return recode;
        }
        SkyLogTrace.log("密码为空=" + TextUtils.isEmpty(userName) + "或账号为空=" + TextUtils.isEmpty(password));
        SkyLogTrace.leaveTrace("登录界面, 账号登录", 4);
        // Empty user name or password returns -1 without touching the session.
        return -1;
    }

    /**
     * Like sendNetStatus, but marks a first login and, for auto-login visas, AUTO_LOGIN.
     */
    public final void sendLoginStatus(int code, VisaManager loginInfo) {
        Intent netIntent = new Intent();
        netIntent.setAction("wind.android.net.NETSTATUS_CHANGE");
        netIntent.setPackage(SkyInitApi.INSTANCE.getContext().getPackageName());
        netIntent.putExtra("NET_TYPE", "SKY");
        netIntent.putExtra("STATUS", code);
        netIntent.putExtra("FIRST_LOGIN", true);
        if (loginInfo != null && loginInfo.isAutoLogin()) {
            netIntent.putExtra("AUTO_LOGIN", true);
        }
        NetworkManager.getInstance().sendBroadcast(netIntent);
    }

    public void checkRecommendedSite(List<SkyServerBlock> recommendedSites) {
        final SkyClient s = this.session;
        // Only the first recommended site counts; nothing happens without a client, with an empty
        // list, or while disconnected.
        if (s == null || recommendedSites.isEmpty()) {
            return;
        }

        final SkyServerBlock recommendedServerBlock = recommendedSites.get(0);

        final SkyServerBlock serverBlock = s.getServerBlock();
        if (serverBlock != null && s.isConnected()) {
            String log;
            // Site flags are compared ignoring case; a mismatch starts a silent re-login on the
            // recommended site.
            if (!StringUtil.isSameIgnoreCase(serverBlock.getSiteFlag(), recommendedServerBlock.getSiteFlag())) {
                log = String.format("[站点管理]-[推荐首选站点与登录站点不一致]-当前登录站点=%s, 推荐首选站点=%s", serverBlock, recommendedServerBlock);
                SkyLogTrace.logDirect(log);
                switchSiteSilentLogin();
            } else {
                log = String.format("[站点管理]-[推荐首选站点与登录站点一致]-当前登录站点=%s, 推荐首选站点=%s", serverBlock, recommendedServerBlock);
                SkyLogTrace.logDirect(log);
            }
        }
    }

    /**
     * Returns whether the client was online before the call. When offline a reconnect is started
     * asynchronously, so false does not mean it will stay offline.
     */
    public boolean checkAndConnect() {
        if (!AppEnvUtils.isReady()) {
            NetworkManager.getInstance().onEnvNotReady();
            return false;
        }

        final boolean connected = isOnline();
        if (!connected) {
            awakeConnect();
        }

        return connected;
    }

    public void registerListener(final SubscribeSink sink) {
        // Always posted, so the sink is not registered until the UI thread runs the task, even
        // when called from it.
        ThreadUtils.runOnUiThreadDelayed(() -> addListener(sink), 0);
    }

    private void onRequestTimeout(final PendingRequest request) {
        removeTimedOut(request.getErrorCode());
    }

    @Override
    public void onListener(final SubscribeListener o) {
        // Session status is handled on the UI thread.
        ThreadUtils.runOnUiThread(() -> {
            handleSessionStatus(o);
        });
    }

    @Override
    public void flush() {

    }

    @Override
    public void onSubscribe(SkyClient session) {
        // Session-expiry warnings are handled on the UI thread.
        ThreadUtils.runOnUiThread(() -> {
            onSessionWillExpire(session);
        });
    }

    /**
     * Clears the listener before shutdown, drops the session id, then tells plugins and the
     * network manager. Does nothing without a client.
     */
    public void logoutSession() {
        final SkyClient s = this.session;
        if (s != null) {
            s.setListener(null);
            s.shutdown();
            // 会话已结束，不再提供它的 session id
            s.setSessionId(null);
            SkyPluginSet.getInstance().notifyTerminate();
            NetworkManager.getInstance().notifyStatus(-1);
        }
    }

    /**
     * Synchronized so concurrent logins cannot interleave closing the old client and installing
     * the new one, which gets the heartbeat, SKY plugins and this processor as listener.
     */
    public synchronized SkyClient createSession() {
        logoutSession();
        this.session = new SkyClient();
        this.session.setKeepAliveManager(heartbeat);
        this.session.addPlugins(SkyPluginSet.getInstance().getMessageHandlerPlugins("SKY"));
        this.session.setListener(this);
        return session;
    }

    @Override
    public void onRange(int type, int cmdId) {
        // The client is captured now, so the kick-out is reported for the client current when the
        // event arrived.
        final SkyClient session = this.session;
        ThreadUtils.runOnUiThread(() -> {
            this.handleKickedOut(type, cmdId, session);
        });
    }

    private void loginWithSession(final VisaManager loginInfo, final LoginResultCallback callback) {
        sessionManager.autoLoginForAppStart(loginInfo, createSession(), callback);
    }

    public final Packet mapAppClass(final Packet packet) {
        // E.g. with mapping {7 to 12} appClass 7 becomes 12; unmapped classes and a null map leave
        // the packet unchanged.
        if (appClassMapping != null) {
            final Integer mapping = appClassMapping.get(packet.appClass);
            if (mapping != null) {
                packet.appClass = mapping;
            }
        }
        return packet;
    }

    @Override
    public void onEntry(SkyClient client, int entry) {
        final SkyClient s = this.session;
        // Events from a client that has already been replaced are ignored.
        if (client != s) {
            return;
        }

        runOnWorkThread(() -> {
            this.onSessionExpired();
        });
    }

    @Override
    public void onTopicsChanged(List<PendingRequest> pendingRequests) {
        // Only retryable requests are kept; each waits for resend after login or fails after 3000
        // ms.
        for (final PendingRequest request : pendingRequests) {
            if (!request.isRetry()) {
                continue;
            }
            synchronized (this.pendingRequests) {
                this.pendingRequests.put(request.getErrorCode(), request);
            }
            handler.postDelayed(() -> onRequestTimeout(request), 3000);
        }
    }

    @Override
    public void onLoginStart() {
        sendNetStatus(-1003, null);
    }

    @Override
    public void onLoginSuccess(boolean successfulLogin, AuthData authData, VisaManager loginInfo) {
        // On login the router gets a 6000 ms timeout; status 0 is broadcast either way, as a login
        // status with upload of reports when successfulLogin is true.
        connectHelper.setTimeout(6000L);
        if (successfulLogin) {
            sendLoginStatus(0, loginInfo);
            ReportUploader.INSTANCE.upload();
        } else {
            sendNetStatus(0,null);
        }
        heartbeat.onLogin(successfulLogin);
        final SkyClient s = this.session;
        if (s != null) {
            SkyPluginSet.getInstance().notifySessionLogin(getWorkHandler(), getSessionId(), s);
            // 恢复未发送的任务
            synchronized (this.pendingRequests) {
                // Every parked request with a message is resent on the new client with a 10000 ms
                // timeout; clear then empties the map, so the delayed timeouts find nothing, and
                // skipped entries are dropped without onError.
                for (final Map.Entry<Integer, PendingRequest> entry2 : this.pendingRequests.entrySet()) {
                    final PendingRequest req = entry2.getValue();
                    if (req == null) {
                        continue;
                    }
                    if (entry2.getValue().getMessage() == null) {
                        continue;
                    }
                    s.addPending(req);
                    s.postSendMessage(req.getMessage(), req.isCompleted(), 10000, req.getErrorCode());
                }
                this.pendingRequests.clear();
            }
        }
    }

    @Override
    public void onLoginFailed(boolean successfulAuth, int recode, VisaManager authInfo) {
        // The router is pointed at the site manager's current block after every failure.
        connectHelper.updateServerBlock(SiteManager.INSTANCE.getServerBlock());
        if (successfulAuth) {
            sendLoginStatus(recode, authInfo);
        } else {
            heartbeat.stop();
            sendNetStatus(-1,null);
        }
    }

    private void notifyLoginResult(final int recode) {
        // One-shot: success passes the current client's session id, failure passes the code, and
        // the callback is cleared either way.
        final ValueCallback2<String> callback = this.loginCallback;
        if (callback != null) {
            if (recode == 0) {
                callback.call(session.getSessionId());
            } else {
                callback.onError(recode, "未登录成功");
            }
            this.loginCallback = null;
        }
    }

    public void awakeConnect() {
        Logger.getInstance().logInfo("sky_connect", "awakeConnect : awakeSwitch = " + sessionManager.isLoginOrOffline() + " isSafeLogging = " + sessionManager.isLoggingIn());
        // Reconnects only when a login is kept, none is running, and the client is offline.
        if (!sessionManager.isLoggingIn() && sessionManager.isLoginOrOffline()) {
            if (isOnline()) {
                return;
            }

            connectSky();
        }
    }

    public final void connectSky() {
        Logger.getInstance().logInfo("sky_connect", "connectSky");
        synchronized (threading) {
            // Same dead-thread recovery as getWorkHandler, so the post below reaches a live
            // looper.
            if (!handlerThread.isAlive()) {
                handlerThread.quitSafely();
                initThread();
            }
        }
        // Removing before posting at the front leaves exactly one queued copy, and it runs next.
        handler.removeCallbacks(connectTask);
        handler.postAtFrontOfQueue(connectTask);
    }

    public void loginSafe(final VisaManager credential, final LoginResultCallback callback) {
        runOnSessionThread(() -> safeLoginAsync(credential, callback));
    }

    /**
     * Runs on the work thread; cancels a queued reconnect, then logs in on a fresh client.
     */
    private void safeLoginAsync(final VisaManager credential, final LoginResultCallback callback) {
        Logger.getInstance().logInfo("sky_connect", " safeLogin async");

        prepareLoginParams(credential);

        handler.removeCallbacks(connectTask);

        sessionManager.login(getInstance().createSession(), credential, callback);
    }

    public final void prepareLoginParams(final VisaManager credential) {
        // Only legacy visas are rewritten: their user name and password become account info marked
        // auto-login and remember; without a legacy visa object the credential is left as is.
        if (credential.hasLegacyVisa()) {
            final LegacyVisaInfo legacyVisa = credential.findVisa(LegacyVisaInfo.class);
            if (legacyVisa == null) {
                return;
            }
            credential.setAccountInfo(account -> {
                account.setLoginType(5);
                account.setAutoLogin(true);
                account.setRemember(true);
                account.setUserName(legacyVisa.getUserName());
                account.setPassword(legacyVisa.getPassword());
            });
        }
    }

    /**
     * Credentials are prepared on the caller's thread, then the login runs on the work thread with
     * a fresh client.
     */
    public void autoLoginAtStart(final VisaManager credential, final LoginResultCallback callback) {
        Logger.getInstance().logInfo("sky_connect", " start autoSafeLoginAppStart async");

        prepareLoginParams(credential);

        runOnSessionThread(() -> loginWithSession(credential, callback));
    }

    public void resetSession() {
        // Cancels reconnects first so connectTask cannot log in again while the session is being
        // torn down.
        handler.removeCallbacks(connectTask);
        logoutSession();
        sessionManager.logout();
        heartbeat.reset("SKY", -100);
        StartupScheduler.INSTANCE.cancelLevel(2);
    }

    public SkyLoginManager getSessionManagerInstance() {
        return sessionManager;
    }

    public SkyClient getSessionObj() {
        return session;
    }
}
