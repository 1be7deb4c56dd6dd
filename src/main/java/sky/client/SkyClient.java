/*
 * Runs a client for the Sky message connection: it picks one of two channel implementations at
 * construction, stamps outgoing messages with serial numbers, encodes them and posts them, then
 * routes incoming packets to heartbeat tracking, subscription pushes, plugins and waiting
 * requests. Asynchronous requests sit in pendingRequests and are matched by serial number in
 * handleIncoming. pendingRecords, maintained on SkyProcessor's second work handler, drives a
 * once-per-second sweep that fails overdue requests with -9999. Synchronous sends either go
 * through the engine directly or block on the ResponseDispatcher until the reply with the same
 * serial arrives. shutdown stops the heartbeat, subscription and sender helpers, terminates the
 * channel and fails outstanding async requests, and copyFrom lets a fresh client reuse an earlier
 * client's server, keys and identity.
 */
package sky.client;

import android.os.Looper;
import android.os.SystemClock;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.log.log1.Logger;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.sky.api.data.AuthData;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.api.engine.SkyEngine;
import com.selmetix.sky.api.protocol.request.ComplexSubscribeRequestMessage;
import com.selmetix.sky.api.protocol.response.CommonResponseMessage;
import com.selmetix.sky.api.subscribe.PublishInfoMessage;
import com.selmetix.sky.iface.ISkyMsgHandlerPlugin;
import com.selmetix.sky.utils.Assist;
import com.selmetix.sky.utils.DesUtils;

import app.log.LogHelper;
import app.login.SkyLogTrace;
import app.net.NetLogger;
import app.subscribe.SearchResult;
import app.subscribe.Subscription;
import app.subscribe.SubscribeManager;
import sky.data.model.Database;
import h.k.t.g0.callback.ContentReceiver;
import h.k.t.g0.callback.SubscribeListener;
import h.k.t.g0.callback.SubscribeReceiver;
import h.k.t.g0.callback.SubscribeSink;
import h.k.t.g0.flags.ReadyState;
import sky.protocol.codec.BodyOnlyRequest;
import sky.protocol.codec.DefaultRequest;
import sky.protocol.codec.PacketStream;
import sky.protocol.codec.ResponseDispatcher;
import sky.protocol.codec.SerialGenerator;
import sky.protocol.codec.SkyRequest;
import sky.protocol.codec.SkyResponse;
import sky.session.HeartbeatMonitor;
import sky.session.MessageSender;
import sky.session.SessionUpdater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The overridden onResponse, onContent and onUpdate are the entry points through which the channel
 * and subscription layer call back into this client.
 */
public class SkyClient implements SubscribeListener, SubscribeReceiver, ContentReceiver {
    /**
     * When null, disconnect skips the hand-off of pending requests, and requestAuth,
     * requestHeartbeat and registerClient do nothing.
     */
    public SubscribeSink controller;
    public SessionUpdater pushDispatcher;
    public SubscribeManager subscribeStore;
    public AuthData authData;
    public int defaultIsp;
    /**
     * Only honoured while SkyInitApi reports a connection; onResponse then re-posts each packet
     * 5000 ms later.
     */
    public boolean delayResponses;
    public String host;
    /**
     * While set and connected, onResponse drops incoming packets without handling them.
     */
    public boolean paused;
    public int port;
    /**
     * Outstanding async requests. Each entry's getErrorCode value is the serial number it was sent
     * with, and handleIncoming, onRequestTimeout and failRequests all match on it.
     */
    public final Vector<PendingRequest> pendingRequests;
    /**
     * One record per sent request that has a timeout, holding its start time and deadline; added
     * and swept through the work handler.
     */
    public final Vector<PendingRecord> pendingRecords;
    /**
     * Holds waiters for synchronous replies keyed by serial number; used only when the channel is
     * not a SkyEngine.
     */
    public ResponseDispatcher registry;
    public String sessionId;
    public SkyServerBlock serverBlock;
    public boolean subscribeEnabled;
    /**
     * The key and DesUtils pair is passed to every encode and unSerialize call, so both ends must
     * agree on it before traffic flows.
     */
    public byte cryptoKey;
    public DesUtils crypto;
    /**
     * Updated on heartbeat replies and ordinary responses; checkHeartbeat detects life only by
     * seeing this value change.
     */
    public long lastHeartbeatTime;
    /**
     * Created only for the SkyClient2 channel, so every use is null-checked.
     */
    public HeartbeatMonitor heartbeatMonitor;
    public KeepAliveManager listener;
    public final Vector<ISkyMsgHandlerPlugin> plugins;
    public MessageSender heartbeatThread;

    /**
     * When non-zero and equal to a low-serial response's source handle, handleIncoming stops after
     * delivering that response to the registry.
     */
    public int socketHandle;
    /**
     * Gates disconnect, ping and the heartbeat retry loop; shutdown clears it.
     */
    public boolean loggedIn;
    public int sourceUserId;

    /**
     * Either a SkyEngine or a SkyClient2; serial allocation, packet format and synchronous sending
     * all branch on its runtime type.
     */
    public SkyChannel connection;

    /**
     * Set by shutdown and cleared by copyFrom; connectToServer returns -1 while it is set.
     */
    public boolean stopped = false;

    public String tag = "SKY";

    public SkyClient() {
        this("SKY");
    }

    // Fails every tracked request whose deadline has passed; re-arms itself while records remain.
    public final Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {
            Iterator<PendingRecord> iter = pendingRecords.iterator();
            long now = System.currentTimeMillis();
            while (iter.hasNext()) {
                PendingRecord rec = iter.next();
                if (rec.deadline <= now) {
                    iter.remove();
                    onRequestTimeout(rec);
                }
            }
            if (pendingRecords.size() > 0)
                SkyProcessor.getWorkHandler2().postDelayed(this, 1000);
        }
    };

    /**
     * Helpers are built and the sender thread is started before the channel is chosen. If
     * ReadyState is not ready, the SkyClient2 channel plus a heartbeat monitor are used instead of
     * a SkyEngine.
     */
    public SkyClient(String sTag) {
        this.pendingRequests = new Vector<>();
        this.defaultIsp = 0;
        this.tag = "SKY";
        this.subscribeEnabled = true;
        this.plugins = new Vector<>();
        this.pendingRecords = new Vector<>();
        try {
            this.tag = sTag;
            this.registry = new ResponseDispatcher();
            this.subscribeStore = new SubscribeManager(this);
            this.heartbeatThread = new MessageSender(this);
            this.heartbeatThread.start();
            this.pushDispatcher = new SessionUpdater(this);
            if (ReadyState.getReady()) {
                this.connection = new SkyEngine(this.tag, this);
            } else {
                this.connection = new SkyClient2(this);
                this.heartbeatMonitor = new HeartbeatMonitor(this);
            }
            SkyInitApi.getLogger().clearRecord();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first pending request whose serial equals the expired request's serial, logs it,
     * removes it and reports -9999. A request that already got its reply is not found, so nothing
     * is reported.
     */
    public final void onRequestTimeout(PendingRecord pr) {
        try {
            SkyRequest r = pr.request;
            int seq = r.getSkyHeader().getSerialNum();
            for (int i = 0; i < pendingRequests.size(); i++) {
                PendingRequest pending = pendingRequests.elementAt(i);
                if (seq == pending.getErrorCode()) {
                    // The command id is the full command minus appClass shifted left by 20; for
                    // example, appClass 2 and command 2097157 give 2097157 - 2097152 = 5.
                    String str = this.tag + " SkyClient- onTimeout  serialNum=" + seq + ",appclass=" + r.getAppClass() + ",commandid=" + (r.getCommand() - (r.getAppClass() << 20) + ",all=" + r.getCommand());
                    Logger.getInstance().logInfo("sky_iolist", str);
                    NetLogger.INSTANCE.recordEntry(String.valueOf(r.getCommand()), "error", this.tag + " onTimeout >>> " + str);
                    pendingRequests.removeElementAt(i);
                    pending.onError(-9999, seq);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the work handler. For example, a 5000 ms timeout started at time T gets deadline
     * T+5000, and the one-second sweep fails it between 5 and about 6 seconds after sending.
     */
    private void addPendingRecord(SkyRequest r, int timeoutMs) {
        PendingRecord pr = new PendingRecord();
        pr.request = r;
        r.getCommand();
        pr.startTime = System.currentTimeMillis();
        pr.deadline = pr.startTime + ((long) timeoutMs);
        this.pendingRecords.add(pr);
        // The sweep is posted only when the list goes from empty to one record; after that it
        // re-arms itself, so posting it again here would start a second concurrent sweep.
        if (this.pendingRecords.size() == 1) {
            SkyProcessor.getWorkHandler2().postDelayed(this.timeoutChecker, 1000);
        }
    }

    /**
     * Posting keeps additions on the same handler as the sweep and removeAll in failRequests.
     */
    public final void postAddRecord(SkyRequest request, int timeoutMs) {
        SkyProcessor.getWorkHandler2().post(() -> addPendingRecord(request, timeoutMs));
    }

    /**
     * A configured server block takes precedence over the plain host and port fields.
     */
    public int connectToServer() {
        if (this.stopped) {
            return -1;
        }
        if (this.serverBlock != null) {
            return this.connection.connect(this.serverBlock.ip, this.serverBlock.port);
        }
        return this.connection.connect(this.host, this.port);
    }

    /**
     * The snapshot is taken at call time, so a clearPendingRequests right afterwards, as in
     * shutdown, does not empty the list that will be failed.
     */
    public final void failAllRequests() {
        Vector<PendingRequest> toFail = new Vector<>(this.pendingRequests);
        SkyProcessor.getWorkHandler2().post(() -> failRequests(toFail));
    }

    /**
     * Drops every timeout record as well, so the sweep finds nothing and stops re-arming.
     */
    private void failRequests(Vector vOldList) {
        pendingRecords.removeAllElements();
        try {
            for (int i = 0; i < vOldList.size(); i++) {
                PendingRequest pendingRequest = (PendingRequest) vOldList.elementAt(i);
                int errorCode = pendingRequest.getErrorCode();
                // Serials below 4096 are the ones handleIncoming routes to the synchronous
                // registry, so only entries at or above it get the -9999 error.
                if (errorCode >= 4096) {
                    pendingRequest.onError(-9999, errorCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The snapshot is emptied even if a callback throws part-way through.
            vOldList.clear();
        }
    }

    /**
     * A null response is ignored. On return code 0 the record is marked, every subscription is
     * refreshed and empty ones are removed, in that order; a non-zero code is only logged.
     */
    private void onSubscribeResponse(SearchResult record, SkyMessage response) {
        if (response != null) {
            CommonResponseMessage res = new CommonResponseMessage();
            res.unSerialize(response.getSerializedData(), response.getLength());
            if (res.getRetCode() == 0) {
                Logger.getInstance().logInfo("SubscribeManager", this.tag + " subscribeForServer response retCode == 0");
                record.touch(true);
                startRenew();
                resumeSubscriptions();
                return;
            }
            Logger.getInstance().logInfo("SubscribeManager", this.tag + " subscribeForServer response retCode != 0");
        }
    }

    /**
     * Returns true on every path, including exceptions, so callers cannot use the result to detect
     * failure.
     */
    public boolean subscribeForServer(SearchResult record) {
        Logger.getInstance().logWithTag("Log", "SubscribeManager", this.tag + " subscribeForServer------->");
        ComplexSubscribeRequestMessage request = new ComplexSubscribeRequestMessage();
        PacketStream stream = new PacketStream();
        try {
            // When the store has nothing to serialize, the record is marked as handled without any
            // request being sent.
            if (!this.subscribeStore.serialize(stream)) {
                record.touch(true);
                return true;
            }
            request.doMakeRequest();
            request.getComplexSubscribeStream().appendStream(stream);
            PendingRequest pr = new PendingRequest(10485781, request);
            // Registered before sending so that a fast reply can already find it in
            // pendingRequests.
            addPending(pr);
            pr.setCallback(response -> onSubscribeResponse(record, response));
            // The serial returned by sendMessage becomes the match key. It is 0 when not
            // connected, and serial 0 is never matched in handleIncoming, so that request is only
            // released by shutdown or disconnect.
            pr.setErrorCode(sendMessage(request, true));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        } finally {
            // The stream is closed whether or not its contents were appended to a request.
            stream.close();
        }
    }

    public final void startRenew() {
        this.subscribeStore.refreshAll();
    }

    public final void resumeSubscriptions() {
        this.subscribeStore.removeEmpty();
    }

    /**
     * Does nothing unless logged in. With a controller set, a copy of the pending requests is
     * handed over and the list is cleared first, so shutdown's failAllRequests does not also fail
     * those requests.
     */
    public void disconnect() {
        if (!this.loggedIn) {
            return;
        }
        if (this.controller != null) {
            this.controller.onTopicsChanged(new ArrayList<>(this.pendingRequests));
            this.controller.onListener(this);
            clearPendingRequests();
        }
        shutdown();
    }

    public void requestAuth() {
        if (this.controller != null) {
            this.controller.onEntry(this, -1);
        }
    }

    public void requestHeartbeat() {
        if (this.controller != null) {
            this.controller.onRange(4, 4);
        }
    }

    /**
     * Target of the 5000 ms deferral in onResponse.
     */
    private void handleDeferredPacket(SkyResponse packet) {
        handleIncoming(packet);
    }

    /**
     * Synchronized so packets from the channel and deferred packets are handled one at a time.
     */
    public final synchronized void handleIncoming(SkyResponse response) {
        // Decoding must happen before createSkyMessage, which reads the decoded data.
        response.unSerialize(this.crypto, this.cryptoKey);
        SkyMessage skyMessage = response.createSkyMessage();
        int serialNum = skyMessage.getSkyHeader().getSerialNum();
        int appClass = skyMessage.getAppClass();
        int commandid = skyMessage.getCommand();
        int commandId = commandid - (appClass << 20);
        int sourceSocketHandle = skyMessage.getSkyHeader().getSourceSocketHandle();
        // heartbeat reply
        if (commandid == 10485921) {
            // A heartbeat reply only refreshes liveness; it is not matched against pending
            // requests or passed to plugins.
            this.lastHeartbeatTime = SystemClock.elapsedRealtime();
            NetLogger.INSTANCE.recordEntry(String.valueOf(skyMessage.getCommand()), "response", this.tag + " onSkyMessage 心跳 " + skyMessage.toCommandString());
            if (this.heartbeatMonitor != null) {
                this.heartbeatMonitor.onMessageReceived(skyMessage);
            }
        } else if (commandid == 10485778) {
            // server push
            PublishInfoMessage pushMsg = new PublishInfoMessage();
            pushMsg.unSerialize(skyMessage.getSerializedData(), skyMessage.getLength());
            short subId = pushMsg.getSubscribeId();
            LogHelper.debug("sky_iolist", this.tag + " onSkyMessage  推送 > subscribeId = " + ((int) subId) + ", " + skyMessage.toCommandString());
            // Every plugin sees every push, including subscribe ids of 10000 and above that the
            // store does not receive.
            Iterator<ISkyMsgHandlerPlugin> it = this.plugins.iterator();
            while (it.hasNext()) {
                ISkyMsgHandlerPlugin plugin = it.next();
                plugin.onPushMessage(subId, skyMessage.getAppClass(), commandId, serialNum, skyMessage.getBodyBytes(), skyMessage.getBodySize());
            }
            if (subId < 10000) {
                this.subscribeStore.dispatch(subId, pushMsg.getPublishInfoStream());
            }
        } else {
            // Any non-heartbeat, non-push reply also counts as proof of life: the monitor is reset
            // and the timestamp refreshed.
            if (this.heartbeatMonitor != null) {
                this.heartbeatMonitor.reset();
            }
            this.lastHeartbeatTime = SystemClock.elapsedRealtime();
            Logger.getInstance().logInfo("sky_iolist", this.tag + " onSkyMessage " + skyMessage.toCommandString());
            // On the SkyClient2 channel, serials below 4096 belong to sendSyncMessage waiters, so
            // the registry gets the message first.
            if ((this.connection instanceof SkyClient2) && skyMessage.getSkyHeader().getSerialNum() < 4096) {
                this.registry.deliver(skyMessage.getSkyHeader().getSerialNum(), skyMessage);
                // Processing continues only when no socket handle is set or the source handle
                // differs; otherwise the synchronous waiter was the only consumer.
                if (!(this.socketHandle == 0 || this.socketHandle != sourceSocketHandle)) {
                    return;
                }
            }
            // This command goes only to the session updater and skips plugins and pending-request
            // matching.
            if (commandid == 1051721949) {
                this.pushDispatcher.onUpdateResponse(skyMessage);
                return;
            }
            NetLogger.INSTANCE.recordEntry(String.valueOf(skyMessage.getCommand()), "response", this.tag + " onSkyMessage >>> " + skyMessage.toCommandString());
            Iterator<ISkyMsgHandlerPlugin> it2 = this.plugins.iterator();
            while (it2.hasNext()) {
                it2.next().onMessage(skyMessage.getAppClass(), commandId, serialNum, skyMessage.getBodyBytes(), skyMessage.getBodySize());
            }
            // Stops at the first pending request with the same serial. That request loses its
            // timeout record, is reported to the keep-alive listener and is removed.
            int i = 0;
            while (true) {
                if (i >= this.pendingRequests.size()) {
                    break;
                }
                PendingRequest pr = this.pendingRequests.elementAt(i);
                if (serialNum == 0 || serialNum != pr.getErrorCode()) {
                    i++;
                } else {
                    removeRecord(serialNum);
                    if (this.listener != null) {
                        this.listener.onRequestEnd(serialNum);
                    }
                    this.pendingRequests.removeElementAt(i);
                    // The request is removed even when the reply's command differs from its
                    // requestId, but its callback runs only on a match.
                    if (commandid == pr.requestId) {
                        pr.onMessage(skyMessage);
                    }
                    break;
                }
            }
            SkyInitApi.getLogger().recordResponseInfo(skyMessage, serialNum);
        }
    }

    /**
     * Returns 0 when there is no connected channel. Otherwise the serial is returned at once,
     * while stamping, encoding and posting happen later on the work handler.
     */
    public int sendMessageAsync(SkyMessage message, boolean encoded, int timeoutMs) {
        if (this.connection == null || !this.connection.isConnected()) {
            return 0;
        }
        int seq = nextSerialNo(true);
        postSendMessage(message, encoded, timeoutMs, seq);
        return seq;
    }

    /**
     * The order matters: serial and source user are set before doMakeRequest builds the header,
     * and the packet is encoded before serialize writes it.
     */
    private void sendRecordedMessage(SkyMessage message, int seq, int timeoutMs, boolean encoded) {
        if (this.connection != null) {
            message.getSkyHeader().setSerialNum(seq);
            message.getSkyHeader().setSourceUserId(this.sourceUserId);
            message.doMakeRequest();
            message.setTimeout(timeoutMs);
            SkyRequest req = createOutgoingPacket(message);
            req.encode(encoded, this.crypto, this.cryptoKey);
            req.serialize();
            SkyInitApi.getLogger().recordRequestInfo(message.getCommand(), System.currentTimeMillis(), SkyProcessor.getInstance().getLoginName(), seq, message.getLength());
            Logger.getInstance().logInfo("sky_iolist", this.tag + " SkyClient @ postMessage " + message.toCommandString());
            NetLogger.INSTANCE.recordEntry(String.valueOf(message.getCommand()), "REQUEST", "postMessage >>> " + message.toCommandString());
            boolean posted = this.connection.post(req);
            // -909 means the request is not tracked for timeout
            if (posted && timeoutMs != -909) {
                postAddRecord(req, timeoutMs);
            }
        }
    }

    public void postSendMessage(SkyMessage message, boolean encoded, int timeoutMs, int seq) {
        SkyProcessor.getWorkHandler2().post(() -> sendRecordedMessage(message, seq, timeoutMs, encoded));
    }

    /**
     * Removes every record carrying this serial; if the reply took longer than 2000 ms, it is
     * logged as slow first.
     */
    private void removeRecord(int seq) {
        Iterator<PendingRecord> iter = this.pendingRecords.iterator();
        long now = System.currentTimeMillis();
        while (iter.hasNext()) {
            PendingRecord p = iter.next();
            if (p.request.getSkyHeader().getSerialNum() == seq) {
                if (now - p.startTime > 2000) {
                    String str = this.tag + " SkyClient 请求>2s *** serialNum = " + p.request.getSkyHeader().getSerialNum() + ",appclass=" + p.request.getAppClass() + ",commandid=" + (p.request.getCommand() - (p.request.getAppClass() << 20)) + ",all=" + p.request.getCommand();
                    Logger.getInstance().logInfo("sky_iolist", str);
                    NetLogger.INSTANCE.recordEntry(String.valueOf(p.request.getCommand()), "other", "removeRecord >>> " + str);
                }
                iter.remove();
            }
        }
    }

    public final void postRemoveRecord(int seq) {
        SkyProcessor.getWorkHandler2().post(() -> removeRecord(seq));
    }

    /**
     * When SkyInitApi reports no connection, the pause and delay flags are ignored and the packet
     * is handled immediately.
     */
    @Override
    public void onResponse(SkyResponse response) {
        if (SkyInitApi.isConnected()) {
            if (paused) {
                return;
            }
            if (delayResponses) {
                SkyProcessor.getWorkHandler2().postDelayed(() -> handleDeferredPacket(response), 5000);
                return;
            }
        }
        handleIncoming(response);
    }

    /**
     * Fire-and-forget send; passing -909 means no timeout record is created.
     */
    public int sendMessage(SkyMessage request, boolean encoded) {
        return sendMessageAsync(request, encoded, -909);
    }

    /**
     * Returns null when disconnected, when no serial is available (-1), when registration or
     * posting fails, or when no reply arrives in time. Serials come from nextSerialNo(false).
     */
    public SkyMessage sendSyncMessage(SkyMessage message, long timeoutMs, boolean encoded) {
        if (this.connection == null || !this.connection.isConnected()) {
            return null;
        }
        int seq = nextSerialNo(false);
        if (seq == -1) {
            return null;
        }
        message.doMakeRequest();
        message.getSkyHeader().setSerialNum(seq);
        message.setTimeout(timeoutMs);
        SkyRequest request = createOutgoingPacket(message);
        request.encode(encoded, this.crypto, this.cryptoKey);
        request.serialize();
        Logger.getInstance().logInfo("sky_iolist", this.tag + " SkyClient @ sendMessage serialNum = " + seq + ",appclass=" + message.getAppClass() + ",commandid=" + (message.getCommand() - (message.getAppClass() << 20)) + ",all=" + message.getCommand());
        // The engine does the blocking exchange itself and returns the raw response, which still
        // has to be decoded here.
        if (this.connection instanceof SkyEngine) {
            SkyResponse response = this.connection.sendSync(request);
            if (response == null) {
                return null;
            }
            response.unSerialize(this.crypto, this.cryptoKey);
            return response.createSkyMessage();
        } else if (!this.registry.register(seq)) {
            return null;
        } else {
            // On a failed post the serial is unregistered so the registry keeps no waiter for a
            // reply that cannot arrive.
            if (!this.connection.postMessage(request)) {
                this.registry.unregister(seq);
                return null;
            }
            // Blocks the calling thread for up to timeoutMs while handleIncoming delivers the
            // matching reply.
            return (SkyMessage) this.registry.waitForMessage(seq, timeoutMs);
        }
    }

    /**
     * The engine channel gets a body-only packet; SkyClient2 gets the default packet format.
     */
    public final SkyRequest createOutgoingPacket(SkyMessage message) {
        if (this.connection instanceof SkyEngine) {
            return new BodyOnlyRequest(message);
        }
        return new DefaultRequest(message);
    }

    public Database getChannelInfo(int channel) {
        return this.subscribeStore.getSubscriber(channel);
    }

    /**
     * Clears the stopped flag so a new client can connect with the other client's server block,
     * session, keys and identity. The DesUtils instance is taken by reference through the getter.
     */
    public void copyFrom(SkyClient otherClient) {
        this.stopped = false;
        this.serverBlock = otherClient.getServerBlock();
        this.sessionId = otherClient.getSessionId();
        this.crypto = otherClient.getCrypto();
        this.cryptoKey = otherClient.getCryptoKey();
        this.sourceUserId = otherClient.getSourceUserId();
        this.authData = otherClient.getAuthData();
    }

    public SkyServerBlock getServerBlock() {
        return this.serverBlock;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    @Override
    public void onContent(SearchResult record) {
        // Subscription content is passed to the sender thread's queue rather than handled on the
        // calling thread.
        this.heartbeatThread.enqueue(record);
    }

    public void cleanup() {
        cleanupResources();
    }

    /**
     * Starts the heartbeat monitor, lets the sender thread stop waiting and, only while
     * subscriptions are enabled, schedules the session updater.
     */
    public final void cleanupResources() {
        if (this.heartbeatMonitor != null) {
            this.heartbeatMonitor.start();
        }
        if (this.heartbeatThread != null) {
            this.heartbeatThread.setWaiting(false);
        }
        if (this.pushDispatcher != null && this.subscribeEnabled) {
            this.pushDispatcher.schedule();
        }
    }

    public void addPending(PendingRequest request) {
        this.pendingRequests.addElement(request);
    }

    public int allocateSerialNum(byte type) {
        // The id comes from a new Subscription built over the shared store with the given type
        // byte.
        return new Subscription(this.subscribeStore, type).getId();
    }

    public void registerClient() {
        if (this.controller != null) {
            this.controller.onSubscribe(this);
        }
    }

    public void setAuthData(AuthData data) {
        this.authData = data;
    }

    /**
     * Plugins already present by equals are skipped, so repeated calls do not cause duplicate
     * dispatch.
     */
    public void addPlugins(List<ISkyMsgHandlerPlugin> newPlugins) {
        for (ISkyMsgHandlerPlugin next : newPlugins) {
            if (!this.plugins.contains(next)) {
                this.plugins.add(next);
            }
        }
    }

    public void setCrypto(DesUtils crypto, byte cryptoKey) {
        this.crypto = crypto;
        this.cryptoKey = cryptoKey;
    }

    public boolean isConnected() {
        return this.connection != null && this.connection.isConnected();
    }

    public boolean isOnline() {
        // Needs both the login flag and a connected channel.
        return this.loggedIn && isConnected();
    }

    public void setKeepAliveManager(KeepAliveManager listener) {
        this.listener = listener;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public int getIsp() {
        // The server block's ISP wins; otherwise defaultIsp, which the constructor sets to 0.
        if (this.serverBlock != null) {
            return this.serverBlock.isp;
        }
        return this.defaultIsp;
    }

    public void resetSubscribeStore() {
        this.subscribeStore.clearEntries();
    }

    public int getSourceUserId() {
        return this.sourceUserId;
    }

    public void setServerBlock(SkyServerBlock block) {
        this.serverBlock = block;
    }

    public synchronized void clearPendingRequests() {
        this.pendingRequests.removeAllElements();
    }

    public void setSourceUserId(int id) {
        this.sourceUserId = id;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setListener(SubscribeSink controller) {
        this.controller = controller;
    }

    public void setSocketHandle(int handle) {
        this.socketHandle = handle;
    }

    public AuthData getAuthData() {
        return this.authData;
    }

    public void setSubscribeEnabled(boolean enabled) {
        this.subscribeEnabled = enabled;
        // Disabling stops the session updater at once. Re-enabling does not restart it here;
        // cleanupResources schedules it again.
        if (!enabled) {
            this.pushDispatcher.stop();
        }
    }

    public List<PendingRequest> getPendingRequests() {
        // A copy, so callers can iterate while responses remove entries.
        return new Vector<>(this.pendingRequests);
    }

    public DesUtils getCrypto() {
        return this.crypto;
    }

    /**
     * Flags are cleared first so the heartbeat loop and ping stop early. Helpers and channel are
     * stopped, the timeout sweep is cancelled and the crypto is released. Outstanding async
     * requests are then failed from a snapshot before the live list is cleared.
     */
    public void shutdown() {
        this.loggedIn = false;
        this.stopped = true;
        if (this.heartbeatMonitor != null) {
            this.heartbeatMonitor.stop();
        }
        if (this.heartbeatThread != null) {
            this.heartbeatThread.shutdown();
        }
        if (this.pushDispatcher != null) {
            this.pushDispatcher.stop();
        }
        if (this.connection != null) {
            this.connection.terminate();
        }
        SkyProcessor.getWorkHandler2().removeCallbacks(this.timeoutChecker);
        if (this.crypto != null) {
            this.crypto.release();
        }
        failAllRequests();
        clearPendingRequests();
    }

    public byte getCryptoKey() {
        return this.cryptoKey;
    }

    // Sends up to three heartbeats and waits for a reply; blocks, so it must not run on the main or Sky thread.
    public final boolean checkHeartbeat() {
        // Without a heartbeat monitor (the SkyEngine channel) the link is reported alive without
        // probing.
        if (this.heartbeatMonitor == null) {
            return true;
        }
        // Main-looper and work-handler threads are rejected because the loop sleeps, and the work
        // handler must stay free to process the heartbeat reply that advances lastHeartbeatTime.
        if (!(Looper.myLooper() == Looper.getMainLooper() || Looper.myLooper() == SkyProcessor.getWorkHandler2().getLooper())) {
            long lastHb = this.lastHeartbeatTime;
            int count = 3;
            while (count > 0) {
                if (!this.loggedIn) {
                    return true;
                }
                this.heartbeatMonitor.send(true);
                try {
                    Assist.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A logout counts as success so the caller does not tear down a connection that is
                // already closing.
                if (!this.loggedIn || lastHb != this.lastHeartbeatTime) {
                    return true;
                }
                count--;
            }
            // Reached after three sends with about 1500 ms of sleep and no change in
            // lastHeartbeatTime.
            return false;
        }
        throw new IllegalStateException(this.tag + " 不能在主线程或Sky 线程中调用调用 testHeartBeat");
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public void ping() {
        if (!this.loggedIn) {
            SkyLogTrace.logDirect(this.tag + " sky testNetWork isLogin == false");
            return;
        }
        // The heartbeat check runs on an IO thread, which satisfies checkHeartbeat's thread rule.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                if (!SkyClient.this.loggedIn) {
                    return true;
                }
                boolean alive = false;
                boolean netWorkEnable = NetworkUtils.isAvailable();
                // Login is checked again after the network probe because a logout may have
                // happened meanwhile.
                if (!SkyClient.this.loggedIn) {
                    return true;
                }
                if (!netWorkEnable) {
                    SkyLogTrace.logDirect(SkyClient.this.tag + " sky testNetWorkTimeout检测网络不可用");
                    return false;
                }
                SkyLogTrace.logDirect(SkyClient.this.tag + " sky testNetWorkTimeout检测网络可用");
                if (SkyClient.this.checkHeartbeat()) {
                    alive = true;
                }
                return alive;
            }

            @Override
            public void onSuccess(Boolean pingOk) {
                // Only an explicit false result tears the connection down, and only when a
                // keep-alive manager is set; it is reset before disconnecting.
                if (pingOk != null && !pingOk && SkyClient.this.listener != null) {
                    SkyLogTrace.logDirect(SkyClient.this.tag + " sky testNetWorkTimeout 关闭连接");
                    SkyClient.this.listener.reset("SKY", -1002);
                    SkyClient.this.disconnect();
                }
            }
        });
    }

    public final String getNetworkType() {
        if (!(this.serverBlock == null || this.serverBlock.ip == null)) {
            // A server address containing a colon is treated as IPv6, so the local address is
            // requested in the matching family; with no server address the result is "".
            return NetworkUtils.getIPAddress(!this.serverBlock.ip.contains(":"));
        }
        return "";
    }

    public String getHost() {
        if (this.serverBlock != null) {
            return this.serverBlock.ip;
        }
        return this.host;
    }

    public int nextSerialNo(boolean encoded) {
        // The engine hands out its own serials; otherwise the shared generator gives session-style
        // numbers for async sends and plain serial numbers for sync sends.
        if (this.connection instanceof SkyEngine) {
            return this.connection.nextSerial(encoded);
        }
        return encoded ? SerialGenerator.getInstance().nextSessionId() : SerialGenerator.getInstance().nextSerialNum();
    }

    @Override
    public void onUpdate(SkyChannel conn) {
        // Updates from a channel other than the current one are ignored.
        if (conn == this.connection) {
            disconnect();
        }
    }

    public int queryServerId(String address) {
        // Only the engine channel can resolve a host; SkyClient2 gives -1.
        if (this.connection instanceof SkyEngine) {
            return this.connection.resolveHost(address);
        }
        return -1;
    }

    /**
     * Bookkeeping for one timed request: deadline is startTime plus the timeout, and startTime
     * also feeds the slow-reply log in removeRecord.
     */
    public static class PendingRecord {
        public long deadline;
        public SkyRequest request;
        public long startTime;

        public PendingRecord() {
        }
    }

    /**
     * 本机地址，登录时作为 fromIp 上报
     */
    public String getLocalAddress() {
        // Passing true requests an IPv4 address whatever family the server uses.
        return com.blankj.utilcode.util.NetworkUtils.getIPAddress(true);
    }
}
