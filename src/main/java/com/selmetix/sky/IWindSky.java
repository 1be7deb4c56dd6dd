/*
 * Keeps a separate sky connection for IM traffic, or reuses the caller's connection when it
 * already sits on an NJ-flagged or listed block. sessionLogin decides which case applies. For a
 * separate connection it builds a SkyClient from the caller's credentials and posts mLoginTask,
 * which walks the blocks from getSkyServerBlockForIM, using LoginHelper to connect, negotiate and
 * log in on each. Status goes out as a package-scoped broadcast and to StatusListeners, and
 * postImMessage registers a pending callback before each async send.
 */
package com.selmetix.sky;

import android.content.Intent;
import android.os.Handler;

import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.log.log1.Logger;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.api.data.SkyRequestMessage;
import com.selmetix.sky.api.protocol.request.AlgorithmNegoRequest;
import com.selmetix.sky.api.protocol.request.SkyLoginRequest;
import com.selmetix.sky.api.protocol.response.AlgorithmNegoResponse;
import com.selmetix.sky.api.protocol.response.SkyLoginResponse;
import com.selmetix.sky.iface.IProxySkyPlugin;
import com.selmetix.sky.login.plug.SkyPluginSet;
import com.selmetix.sky.utils.Assist;
import com.selmetix.sky.utils.DesUtils;
import com.selmetix.sky.utils.Threading;

import app.util.StringUtils;
import app.base.common.util.AppInfo;
import app.log.LogHelper;
import app.net.ServerListManager;
import app.net.NetworkManager;
import app.sky.listener.SkyErrorListener;
import app.sky.listener.SkyMessageListener;
import app.sky.site.SiteManager;
import sky.client.SkyClient;
import sky.client.PendingRequest;
import sky.codec.Packet;
import sky.data.model.Database;
import h.k.t.g0.flags.ReadyState;

import java.util.List;
import java.util.Vector;

public class IWindSky implements IProxySkyPlugin {
    public static final String IWIND = "IWIND";
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_FAIL = -1;
    private static final boolean IWIND_TEST = false;
    /**
     * Monitor for waitConnectResult; clearWaitLock notifies it when login finishes or the client
     * is already online.
     */
    private final Threading waitObj = new Threading();
    /**
     * Count of blocks mLoginTask has tried in the current walk; reset to 0 on a final result or
     * after the last block fails.
     */
    private int reConnectionIndex = 0;
    /**
     * Set by terminate so a queued mLoginTask stops with -100; cleared again by sessionLogin.
     */
    private boolean isExit = false;
    /**
     * True when the caller's client is reused; then isConnected asks SkyProcessor, and terminate
     * and awakeConnection leave the client alone.
     */
    private boolean isHeXiSite = false;
    /**
     * Candidate blocks for the separate connection, IM server first; mLoginTask stops with -100
     * while this is null.
     */
    private List<SkyServerBlock> mAllNjBlocks;

    private SkyClient mSkyClient;

    /**
     * Vector synchronizes add and remove; sendBroadcast iterates a snapshot array, so a listener
     * may unregister during its callback.
     */
    private final Vector<StatusListener> mStatusListeners = new Vector<>();
    private Handler mSkyHandler;

    private IWindSky() {
    }

    public static IWindSky getInstance() {
        return SingletonHolder.get();
    }

    @Override
    public synchronized void sessionLogin(Handler handler, String authData, SkyClient skyClient) {
        mSkyHandler = handler;
        LogHelper.debug("IWindSky", " ###### sessionLogin ###### ");
        isExit = false;
        List<SkyServerBlock> blocks = getSkyServerBlockForIM();
        // Reuse case: plugins are added to the caller's client and success is broadcast without
        // any connect.
        if (checkIsHeXiSite(skyClient, blocks)) {
            isHeXiSite = true;
            mSkyClient = skyClient;
            mSkyClient.addPlugins(SkyPluginSet.getInstance().getMessageHandlerPlugins(IWIND));
            sendBroadcast(LOGIN_SUCCESS, null);
        } else {
            // Separate case: an online client is kept; an offline one has its subscriptions reset
            // and is shut down before being replaced.
            if (mSkyClient != null) {//不是河西站点，此通道已经登录
                if (mSkyClient.isOnline()) {
                    sendBroadcast(LOGIN_SUCCESS, null);
                    // Wakes threads blocked in waitConnectResult, since no login will follow to do
                    // it.
                    clearWaitLock();
                    return;
                } else {//重新登录
                    mSkyClient.resetSubscribeStore();
                    mSkyClient.shutdown();
                }
            }
            isHeXiSite = false;
            // With no candidate blocks the method returns without a broadcast or a login attempt.
            if (blocks.isEmpty()) {
                return;
            }
            Logger.getInstance().logInfo("iwind", "sessionLogin  建立iwind单独sky通道，" + blocks);

            // The session id comes from authData, but user id and auth data come from skyClient,
            // so skyClient must be non-null on this path.
            mSkyClient = new SkyClient(IWIND);//创建天空连接
            mSkyClient.setSessionId(authData);
            mSkyClient.setSubscribeEnabled(false);
            mSkyClient.setSourceUserId(skyClient.getSourceUserId());
            mSkyClient.setAuthData(skyClient.getAuthData());
            mSkyClient.addPlugins(SkyPluginSet.getInstance().getMessageHandlerPlugins(IWIND));

            mAllNjBlocks = blocks;
            //重新连接
            sendBroadcast(-1003, null);
            // -1003 is broadcast first, and index 0 makes mLoginTask start at the IM server block.
            reConnectionIndex = 0;
            // Dropping any queued run before posting restarts the walk from the first block
            // instead of adding a second task.
            mSkyHandler.removeCallbacks(mLoginTask);
            mSkyHandler.post(mLoginTask);
        }
    }

    public SkyClient getSkyClient() {
        return mSkyClient;
    }

    public boolean isConnected() {
        // In the reuse case the main connection's state is reported, not mSkyClient's.
        if (isHeXiSite) {
            return SkyProcessor.getInstance().isOnline();
        }

        if (mSkyClient == null) {
            return false;
        }
        return mSkyClient.isOnline();
    }

    private boolean checkIsHeXiSite(SkyClient skyClient, List<SkyServerBlock> allBlocks) {
        boolean result = false;
        if (skyClient != null) {
            SkyServerBlock curSkyServerBlock = skyClient.getServerBlock();
            if (curSkyServerBlock == null) return false;

            // The client's block matches either by its NJ flag or, failing that, when its host
            // equals the ip of any candidate block; null entries are skipped.
            boolean isNjSite = StringUtils.equals("NJ", curSkyServerBlock.getSiteFlag());
            if (isNjSite) {
                result = true;
                Logger.getInstance().logInfo("iwind", "checkIsHeXiSite  是否为河西站点 result = " + result + ", currentBlock = " + curSkyServerBlock);
            } else {
                for (SkyServerBlock block : allBlocks) {
                    if (block != null && StringUtils.equals(block.ip, skyClient.getHost())) {
                        result = true;
                        Logger.getInstance().logInfo("iwind", "checkIsHeXiSite  是否为河西站点 result = " + result + ", currentBlock = " + block);
                        break;
                    }
                }
                Logger.getInstance().logInfo("iwind", "checkIsHeXiSite  是否为河西站点 result = " + result);
            }
        }
        return result;
    }

    private List<SkyServerBlock> getSkyServerBlockForIM() {
        // Starts from the NJ-flagged servers and puts the configured IM server at index 0 so it is
        // tried first.
        List<SkyServerBlock> njBlocks = SiteManager.INSTANCE.getServersByFlag("NJ");

        SkyServerBlock imNjBlock = null;
        String imSkyServer = ServerListManager.getInstance().getServerAddress(ServerListManager.skyServerImName);
        if (imSkyServer != null) {
            // The number of colon-separated parts decides parsing. More than two: the whole string
            // is the host, on port 443. Exactly two, as in host:8080: host plus port 8080, or 443
            // if the port is not a number. One part: the host on port 443.
            String[] arr = imSkyServer.split(":");
            if (arr.length > 2) {
                imNjBlock = new SkyServerBlock(imSkyServer, 443, 1);
                imNjBlock.setSiteFlag("NJ");
                imNjBlock.setId(1);
            } else if (arr.length == 2) {
                int port = 443;
                try {
                    String portStr = arr[1];
                    port = Integer.parseInt(portStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imNjBlock = new SkyServerBlock(arr[0], port, 1);
                imNjBlock.setSiteFlag("NJ");
                imNjBlock.setId(1);
            } else {
                imNjBlock = new SkyServerBlock(imSkyServer, 443, 1);
                imNjBlock.setSiteFlag("NJ");
                imNjBlock.setId(1);
            }
        }

        if (imNjBlock != null) {
            njBlocks.add(0, imNjBlock);
        }
        return njBlocks;
    }

    /**
     * Exceptions from notifying are dropped; a waiter that is not woken still returns after its
     * 10000 ms timeout.
     */
    private void clearWaitLock() {
        try {
            synchronized (waitObj) {
                Assist.notifyAll(waitObj);
            }
        } catch (Exception e) {
        }
    }

    public void removeLister(IWindSky.StatusListener listener) {
        mStatusListeners.remove(listener);
    }

    /**
     * An online client reports LOGIN_SUCCESS at once, and the listener is added only if absent, so
     * later statuses reach it once.
     */
    public void registerStatusListener(StatusListener listener) {
        if (mSkyClient != null && mSkyClient.isOnline()) {
            listener.onStatusChanged(LOGIN_SUCCESS);
        }
        if (!mStatusListeners.contains(listener)) {
            mStatusListeners.add(listener);
        }
    }

    public int newSubscriber(byte class1) {
        int serialNum = -1;
        if (mSkyClient != null) {
            Logger.getInstance().logInfo("subscribe", " WM IWindSky newSubscriber 新增订阅 sub_class = " + class1);

            serialNum = mSkyClient.allocateSerialNum(class1);
        }

        return serialNum;
    }

    public void clearAllSubscriber() {
        if (mSkyClient != null) {
            mSkyClient.resetSubscribeStore();
        }
    }

    public Database getSubscriber(int serialNum) {
        if (mSkyClient == null) {
            return null;
        } else {
            Database sub = mSkyClient.getChannelInfo(serialNum);
            return sub == null ? null : sub;
        }
    }

    public int postImMessage(Packet msg) {
        return postImMessage(msg, true, 18, 10000);
    }

    /**
     * This and postImMessageWithOutTime both pass -909 as the timeout to sendMessageAsync.
     */
    public int postImMessageNoTimeout(Packet msg) {
        return postImMessage(msg, true, 18, -909);
    }

    public int postImMessageWithOutTime(Packet msg) {
        return postImMessage(msg, true, 18, -909);
    }

    public int postImMessage(Packet msg, boolean isPly, int mpiVer, int timeout) {
        // Needs a non-null message and an online client; otherwise a reconnect is attempted, this
        // message is dropped and -1 returned.
        if (msg != null && mSkyClient != null && mSkyClient.isOnline()) {
            // Puts the app class above bit 20 and the command id in the low 20 bits. For example,
            // app class 2 and command 7 give 2097152 + 7 = 2097159. Command ids stay separate only
            // below 1048576, and app classes of 2048 or more reach the sign bit.
            int id = msg.appClass << 20;
            int cmdId = id + msg.commandId;
            SkyMessage skyMessage = new SkyRequestMessage(cmdId, msg.commandId, msg.body, msg.skylog);
            if (isPly) {
                skyMessage.getHeader().setCmdVersion(mpiVer);
            }

            // The pending request, built with cmdId, is added before the send, so a fast reply
            // already finds its callback.
            PendingRequest pendingRequest = null;
            if (msg.receive != null) {
                pendingRequest = new PendingRequest(cmdId, skyMessage);
                pendingRequest.setCallback(msg.receive);
                mSkyClient.addPending(pendingRequest);
            }

            int errorCode = mSkyClient.sendMessageAsync(skyMessage, true, timeout);
            // The send's return code is known only after sendMessageAsync returns, so it is stored
            // on the pending request afterwards.
            if (pendingRequest != null) {//补充返回码
                pendingRequest.setErrorCode(errorCode);
            }
            return errorCode;
        } else {
            // making sure we can connect next time.
            awakeConnection();

            if (msg != null) {
                SkyMessageListener receive = msg.receive;
                // Only listeners that also implement SkyErrorListener hear of the failure, with
                // codes -1 and -1.
                if (receive != null && receive instanceof SkyErrorListener) {
                    ((SkyErrorListener) receive).onSkyError(-1, -1);
                }
            }
            return -1;
        }
    }

    /**
     * Returns at once in the reuse case or when online. Otherwise it waits up to 10000 ms on
     * waitObj and returns the client's online state, so a wake-up without a login still gives
     * false.
     */
    public synchronized boolean waitConnectResult() {
        if (isHeXiSite) {
            return true;
        }
        if (mSkyClient != null && mSkyClient.isOnline()) {
            return true;
        }

        boolean result = false;
        try {
            synchronized (waitObj) {
                Assist.wait(waitObj, 10000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSkyClient == null) {
            return false;
        }
        result = mSkyClient.isOnline();
        return result;
    }

    private void awakeConnection() {
        // Acts only for the separate connection once a handler exists, posting the login task when
        // offline and SkyProcessor.checkAndConnect returns true. reConnectionIndex is not reset,
        // so the walk continues where it stopped.
        if (mSkyClient != null && mSkyHandler != null && !isHeXiSite) {
            if (!mSkyClient.isOnline()) {
                if (SkyProcessor.getInstance().checkAndConnect()) {
                    mSkyHandler.post(mLoginTask);
                }
            }
        }
    }

    @Override
    public int postMessage(Packet msg, int timeoutMillis) {
        return postImMessage(msg, timeoutMillis);
    }

    public int postImMessage(Packet msg, int timeoutMillis) {
        return postImMessage(msg, true, 18, timeoutMillis);
    }

    @Override
    public void terminate() {
        // isExit stops any queued mLoginTask; in the reuse case the client belongs to the caller
        // and is not shut down.
        isExit = true;
        if (isHeXiSite) {
            return;
        }
        if (mSkyClient != null) {
            Logger.getInstance().logInfo("iwind", "terminate 关闭iwind独立通道");
            mSkyClient.shutdown();
        }
    }

    private final Runnable mLoginTask = new Runnable() {
        @Override
        public void run() {
            // Stops with -100 when setup is incomplete or terminate was called.
            if (mSkyHandler == null || mSkyClient == null || isExit || mAllNjBlocks == null) {
                sendBroadcast(-100, null);
                return;
            }
            if (mSkyClient.isOnline()) {
                return;
            }
            if (mAllNjBlocks.isEmpty()) {//南京地址为空
                sendBroadcast(IWindSky.LOGIN_FAIL, null);
                return;
            }
            // Every block has been tried: the index resets and LOGIN_FAIL is broadcast. With three
            // blocks, runs use blocks 0, 1 and 2, and the fourth run ends here.
            if (reConnectionIndex >= mAllNjBlocks.size()) {
                reConnectionIndex = 0;
                sendBroadcast(IWindSky.LOGIN_FAIL, null);
                return;
            }
            // Incrementing before get makes index 0 pick block 0, and leaves the stored value as
            // the count of tried blocks.
            reConnectionIndex++;
            SkyServerBlock block = mAllNjBlocks.get(reConnectionIndex - 1);
            Logger.getInstance().logInfo("iwind", "mLoginTask  reConnectionIndex=" + reConnectionIndex +
                    ", block=" + block);

            mSkyClient.setServerBlock(block);
            int retCode = new LoginHelper().connectAndLogin(mSkyClient);
            boolean bLogin = retCode == LOGIN_SUCCESS;
            int mode = bLogin ? IWindSky.LOGIN_SUCCESS : IWindSky.LOGIN_FAIL;
            // only a connection failure (-1) retries with the next block
            if (retCode == -1) {
                mSkyHandler.removeCallbacks(mLoginTask);
                mSkyHandler.postDelayed(mLoginTask, 1200);
            } else {
                // Any other code ends the walk: 0 broadcasts LOGIN_SUCCESS, and a nonzero server
                // code broadcasts LOGIN_FAIL without trying more blocks.
                reConnectionIndex = 0;
                sendBroadcast(mode, null);
            }
        }
    };

    private void sendBroadcast(int status, String msg) {
        Intent intent = new Intent();
        intent.setAction("wind.android.net.NETSTATUS_CHANGE");
        // The broadcast is limited to this app's package and carries NET_TYPE SKY_IM, the status
        // and an optional message.
        intent.setPackage(AppInfo.getPackageName());
        intent.putExtra("NET_TYPE", "SKY_IM");
        intent.putExtra("STATUS", status);
        intent.putExtra("RET_MSG", msg);
        NetworkManager.getInstance().sendBroadcast(intent);
        for (StatusListener listener : mStatusListeners.toArray(new StatusListener[0])) {
            listener.onStatusChanged(status);
        }
    }

    public interface StatusListener {
        void onStatusChanged(int status);
    }

    public class LoginHelper {

        /**
         * Returns 0 once a DesUtils built from the negotiated key is set on the client. Returns -1
         * when no reply comes within 10000 ms or key setup throws.
         */
        public final int negotiateAlgorithm(SkyClient skyClient) {
            int ret = -1;
            AlgorithmNegoRequest req = new AlgorithmNegoRequest();
            SkyMessage resp = skyClient.sendSyncMessage(req, 10000L, false);

            if (resp == null) {
                return ret;
            }
            AlgorithmNegoResponse nego = new AlgorithmNegoResponse();
            nego.unSerialize(resp.getSerializedData(), resp.getLength());

            byte[] algo;
            try {
                // The key is picked with the encode value shifted right by one, while setCrypto
                // gets the unshifted encode value.
                algo = nego.getKey(nego.getEncode() >> 1);

                DesUtils des = new DesUtils(algo);
                skyClient.setCrypto(des, nego.getEncode());
                ret = 0;
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return ret;
        }

        /**
         * Returns 0 on success and -1 for a missing or undecodable reply. Any other server code is
         * returned after the client is shut down, and only -1 makes mLoginTask try the next block.
         */
        public final int loginMainSession(SkyClient skyClient) {
            SkyLoginRequest req = new SkyLoginRequest();
            req.setSession(skyClient.getSessionId());
            int retCode = 0;
            // When queryServerId returns 0, the client is marked logged in and waiters are woken
            // without sending a login request.
            if (skyClient.queryServerId(skyClient.getSessionId()) == 0) {//单独iwind链接不需要登录
                skyClient.setLoggedIn(true);
                skyClient.cleanup();
                clearWaitLock();
                return retCode;
            }

            SkyMessage resp = skyClient.sendSyncMessage(req, 10000L, false);
            if (resp == null) {
                Logger.getInstance().logInfo("iwind", "LoginTask mainSessionLogin response is null");
                retCode = -1;
            } else {
                SkyLoginResponse loginRsp = new SkyLoginResponse();
                boolean bRet = loginRsp.unSerialize(resp.getSerializedData(), resp.getLength());
                if (bRet) {
                    retCode = loginRsp.getRetCode();
                    if (retCode == 0) {
                        skyClient.setLoggedIn(true);
                        skyClient.setSourceUserId(loginRsp.getUserId());
                        skyClient.setSocketHandle(loginRsp.getSocketHandle());
                        skyClient.cleanup();
                        clearWaitLock();
                    } else {
                        Logger.getInstance().logInfo("iwind", "LoginTask mainSessionLogin retCode is not ok");
                        skyClient.shutdown();
                    }
                } else {
                    retCode = -1;
                }
            }

            return retCode;
        }

        /**
         * Connects, negotiates unless ReadyState reports ready, then logs in; a failed connect or
         * negotiation returns -1, so mLoginTask moves to the next block.
         */
        public int connectAndLogin(SkyClient skyClient) {
            if (skyClient == null) {
                return -1;
            }
            skyClient.copyFrom(skyClient);

            int retCode;
            if (skyClient.connectToServer() != 0) {
                retCode = -1;
                Logger.getInstance().logInfo("iwind", "LoginTask mainConnect fail");
            } else if (!ReadyState.getReady()&&negotiateAlgorithm(skyClient) != 0) {
                Logger.getInstance().logInfo("iwind", "LoginTask algorithmRequest fail");
                skyClient.shutdown();
                retCode = -1;
            } else {
                retCode = this.loginMainSession(skyClient);
            }

            return retCode;
        }
    }

    /**
     * INSTANCE is created when this holder class is first initialized, which the JVM does once
     * under its class-init lock.
     */
    public static class SingletonHolder {
        public static final IWindSky INSTANCE = new IWindSky();

        public static IWindSky get() {
            return SingletonHolder.INSTANCE;
        }
    }
}
