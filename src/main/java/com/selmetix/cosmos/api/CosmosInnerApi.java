/*
 * Wraps the ICosmosClient singleton so callers can issue queries and subscriptions keyed by their
 * own serial numbers while this class handles connecting and authenticating. setIpPort has to run
 * first: it initialises the client once, stores the server and session, and connects through
 * checkStatus, which falls back from ConnectAndAuth to Reconnect to AuthSession. Requests made
 * while the connection isn't usable are queued in inCache and replayed in order after a connect or
 * re-auth succeeds. Each accepted request is tracked in costTimeMap under the client's id. Replies
 * from the event listener or the query callback are parsed on a worker thread into a QuoteSession
 * and passed to commCallBack with timing extras.
 */
package com.selmetix.cosmos.api;

import android.text.TextUtils;

import com.selmetix.cosmos.model.CosmosInCache;
import com.selmetix.cosmos.model.CosmosInnerCostTime;
import com.selmetix.cosmos.parser.ParserUtil;
import com.selmetix.cosmos.tbapi2.CosmosClientStat;
import com.selmetix.cosmos.tbapi2.ICosmosClient;
import com.selmetix.cosmos.tbapi2.IEventListener;
import com.selmetix.cosmos.tbapi2.ITableFrame;
import com.selmetix.log.log2.WLog2;

import app.bridge.AppInitializer;
import app.bridge.AppContext;
import cosmos.cache.CosmosCallback;
import cosmos.model.QuoteSession;
import cosmos.util.SendThread;
import cosmos.util.CosmosLog;
import app.util.ParseUtils;
import app.util.ThreadHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CosmosInnerApi {

    /**
     * Lazily created by getInstance and reused for every later call.
     */
    private static CosmosInnerApi api = null;

    private CosmosInnerApi() {

    }

    /**
     * Replaced on each setIpPort call and null-checked before every use; it receives results,
     * errors and connection events (0 for connected, -1 for disconnected).
     */
    private CosmosCallback<QuoteSession> commCallBack;
    /**
     * Requests made while checkStatus refused them. sendRequestCache replays them in insertion
     * order and then empties the list.
     */
    private final List<CosmosInCache> inCache = new ArrayList<>();
    /**
     * Local connection state, one of INIT, CONNECT_ING, CONNECTED or DISCONNECTED. isConnected
     * reads only this field, not the client.
     */
    private int status = INIT;
    /**
     * Stays empty until the first setIpPort. An empty value makes setIpPort call Init and makes
     * checkStatus refuse to connect.
     */
    private String address = "";
    private int port = 0;
    private String sessionId = "";

    /**
     * Values for status, kept apart from the CON_* event codes below.
     */
    private static final int DISCONNECTED = -1;
    private static final int CONNECTED = 0;
    private static final int INIT = -2;
    private static final int CONNECT_ING = -3;
    /**
     * Last event code from onConEvent, or CONNECTED (0) after a direct connect succeeds.
     * checkStatus compares it only with CON_DISCONNECTED_TRY_RECONN.
     */
    private int conStatus = INIT;

    /**
     * Keyed by the id the client returned for a query or subscription. Each entry holds the
     * caller's serial number, the wql and the request and response times.
     */
    private final Map<Long, CosmosInnerCostTime> costTimeMap = new ConcurrentHashMap<>();

    /**
     * Connection event codes delivered through onConEvent. getStatusCodeString turns them into log
     * text, and notifyCosmosConEvent chooses its reaction from them.
     */
    private static final int CON_DISCONNECT_NO_RECONN = 0;
    private static final int CON_DISCONNECTED_TRY_RECONN = 1;
    private static final int CON_RECONNECT_FAILED = 2;
    private static final int CON_RE_AUTH_SUCCEED = 3;
    private static final int CON_RE_AUTH_FAILED = 4;
    private static final int CON_DISCONNECTED = 5;


    private static final int DUPLICATED_CONN = 8193;
    private static final int RECON_SUC_AUTH_FAIL = 8198;

    /**
     * Events arriving here are routed to the subscription path, type 0. Query replies come through
     * mOnQueryCallback instead.
     */
    private final IEventListener mEventListener = new IEventListener() {
        @Override
        public void onConEvent(int i, String s) {
            notifyCosmosConEvent(i);
        }

        @Override
        public void onSubMessage(long l, int i, String s, ITableFrame iTableFrame) throws IOException {
            // A push is a success only when the code is 0 and a frame is present. Otherwise the
            // code i is passed on as the error code.
            if (i == 0 && iTableFrame != null) {
                onCosmosSuccess(0, l, iTableFrame);
            } else {
                onCosmosError(0, l, i);
            }
        }

        @Override
        public void onSvcEvent(String s, int i, long[] longs, long[] longs1) {
        }
    };

    /**
     * Receives query replies. The cookie is the "serialNum##" string passed to Query.
     */
    private final ICosmosClient.IOnQueryCallback mOnQueryCallback = (iTableFrame, o, b, i, s) -> {
        dispatchQueryResult(iTableFrame, o, b, i, s);
    };

    /**
     * Linear scan that returns the client id of the first entry whose serialNum matches, or 0 when
     * none does. When several entries share a serial number, which one wins depends on the map's
     * iteration order.
     */
    private long getIdBySerial(int serialNum) {
        for (Map.Entry<Long, CosmosInnerCostTime> entry : costTimeMap.entrySet()) {
            if (entry.getValue().serialNum == serialNum) {
                return entry.getKey();
            }
        }
        return 0;
    }

    public static CosmosInnerApi getInstance() {
        if (api == null) {
            api = new CosmosInnerApi();
        }
        return api;
    }

    public void query(String wql, int serialNum) {
        query(wql, serialNum, true);
    }

    /**
     * With needCheck true, an unusable connection queues the request instead of sending it.
     * sendRequestCache passes false so replayed requests aren't queued a second time.
     */
    public void query(String wql, int serialNum, boolean needCheck) {
        if (needCheck && !checkStatus(CON_RE_AUTH_SUCCEED)) {
            CosmosLog.logCosmos("CosmosInnerApi cache query", "serialNum:" + serialNum, "wql:" + wql);
            inCache.add(new CosmosInCache(wql, serialNum, CosmosInCache.TYPE.QUERY, null));
            return;
        }
        // The serial number travels in the cookie because the query reply carries no id.
        // dispatchQueryResult parses it back out.
        long id = ICosmosClient.getInstance().Query(wql, serialNum + "##",
                mOnQueryCallback, 6, false);
        // A negative id means the client rejected the request, so nothing is tracked and the
        // caller gets errCode -1 for its serial number.
        if (soCheckState(id)) {
            // getCostTime reuses an existing entry for this id or creates one, and the request
            // details are then overwritten.
            CosmosInnerCostTime costTime = getCostTime(id);
            costTime.wql = wql;
            costTime.cosmosId = id;
            costTime.serialNum = serialNum;
            costTime.requestTime = System.currentTimeMillis();
            CosmosLog.logCosmosMessage("CosmosInnerApi query", "serialNum:" + serialNum,
                    "queryId:" + id, "wql:" + wql);
        } else {
            CosmosLog.logCosmos("CosmosInnerApi query error", "serialNum:" + serialNum,
                    "queryId:" + id, "wql:" + wql);
            onCosmosInnerError(1, serialNum, -1);
        }
    }

    public void sub(String wql, int serialNum) {
        sub(wql, serialNum, true);
    }

    /**
     * Same queue-or-send flow as query, but the serial number lives only in costTimeMap. Later
     * pushes are matched to it through the id.
     */
    public void sub(String wql, int serialNum, boolean needCheck) {
        if (needCheck && !checkStatus(CON_RE_AUTH_SUCCEED)) {
            CosmosLog.logCosmos("CosmosInnerApi cache sub", "serialNum:" + serialNum, "wql:" + wql);
            inCache.add(new CosmosInCache(wql, serialNum, CosmosInCache.TYPE.SUB, null));
            return;
        }
        long id = ICosmosClient.getInstance().CreateSubscription(wql, false);
        if (soCheckState(id)) {
            CosmosInnerCostTime costTime = getCostTime(id);
            costTime.wql = wql;
            costTime.cosmosId = id;
            costTime.serialNum = serialNum;
            costTime.requestTime = System.currentTimeMillis();
            CosmosLog.logCosmosMessage("CosmosInnerApi sub", "serialNum:" + serialNum,
                    "subId:" + id, "wql:" + wql);
        } else {
            CosmosLog.logCosmos("CosmosInnerApi sub error", "serialNum:" + serialNum,
                    "subId:" + id, "wql:" + wql);
            onCosmosInnerError(0, serialNum, -1);
        }
    }

    public void unSub(int serialNum) {
        unSub(serialNum, true);
    }

    /**
     * Resolves the subscription id from the serial number. If no entry matches, id 0 is passed to
     * TerminateSubscription.
     */
    public void unSub(int serialNum, boolean needCheck) {
        if (needCheck && !checkStatus(CON_RE_AUTH_SUCCEED)) {
            CosmosLog.logCosmos("CosmosInnerApi cache unsub", "serialNum:" + serialNum);
            inCache.add(new CosmosInCache("", serialNum, CosmosInCache.TYPE.UNSUB, null));
            return;
        }
        long id = getIdBySerial(serialNum);
        long ret = ICosmosClient.getInstance().TerminateSubscription(id);
        if (soCheckState(ret)) {
            // The entry is dropped only after a successful terminate, so pushes that arrive later
            // are logged as undefined.
            costTimeMap.remove(id);
            CosmosLog.logCosmosMessage("CosmosInnerApi unSub", "serialNum:" + serialNum, "subId:" + id);
        } else {
            CosmosLog.logCosmos("CosmosInnerApi unSub error", "serialNum:" + serialNum, "id:" + ret);
            onCosmosInnerError(0, serialNum, -1);
        }
    }

    public void modify(String wql, int serialNum) {
        modify(wql, serialNum, true);
    }

    /**
     * Reuses the existing subscription id and changes its wql.
     */
    public void modify(String wql, int serialNum, boolean needCheck) {
        if (needCheck && !checkStatus(CON_RE_AUTH_SUCCEED)) {
            CosmosLog.logCosmos("CosmosInnerApi cache modify", "serialNum:" + serialNum, "wql:" + wql);
            inCache.add(new CosmosInCache(wql, serialNum, CosmosInCache.TYPE.MODIFY, null));
            return;
        }
        long id = getIdBySerial(serialNum);
        // When no subscription matches the serial number, id is 0 and the call does nothing, with
        // no error reported.
        if (id > 0) {
            long ret = ICosmosClient.getInstance().ModifySubscription(id, wql);
            if (soCheckState(ret)) {
                // Only wql and requestTime change for an existing entry, so responseTime keeps its
                // last value until the next push.
                CosmosInnerCostTime costTime = getCostTime(id);
                costTime.wql = wql;
                costTime.cosmosId = id;
                costTime.serialNum = serialNum;
                costTime.requestTime = System.currentTimeMillis();
                CosmosLog.logCosmosMessage("CosmosInnerApi modify", "serialNum:" + serialNum,
                        "subId:" + id, "wql:" + wql);
            } else {
                CosmosLog.logCosmos("CosmosInnerApi modify error", "serialNum:" + serialNum,
                        "id:" + ret, "wql:" + wql);
                onCosmosInnerError(0, serialNum, -1);
            }
        }
    }

    /**
     * @param address   服务器地址
     * @param port      端口号
     * @param sessionId 会话Id
     * @param callback  回调
     */
    public void setIpPort(String address, int port, String sessionId, CosmosCallback<QuoteSession> callback) {
        // Without a session id the call is ignored and leaves no state changed.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        // An empty address means this is the first configuration, so the client is initialised
        // once with the listener and the log directory from getPath.
        if (TextUtils.isEmpty(this.address)) {
            int ret = ICosmosClient.getInstance().Init(mEventListener, getPath());
            if (ret == 0) {
                ICosmosClient.getInstance().SetLogLevel(2);
                ICosmosClient.getInstance().EnableDebugInfo(false);
            }
        }
        int verify;
        // Chooses how hard checkStatus must try. Any code except CON_RE_AUTH_SUCCEED forces a new
        // ConnectAndAuth. Example: same address and port with a new session gives
        // CON_RECONNECT_FAILED (2), so it reconnects. Same address, port and session gives
        // CON_RE_AUTH_SUCCEED (3), which connects only if status isn't CONNECTED. A changed
        // address or port gives 1. The first call, with status INIT, gives 0.
        if (status == INIT) {
            verify = CON_DISCONNECT_NO_RECONN;
        } else if (this.address.equals(address) && this.port == port) {
            if (!this.sessionId.equals(sessionId)) {
                verify = CON_RECONNECT_FAILED;
            } else {
                verify = CON_RE_AUTH_SUCCEED;
            }
        } else {
            verify = CON_DISCONNECTED_TRY_RECONN;
        }
        this.address = address;
        this.port = port;
        this.sessionId = sessionId;
        this.commCallBack = callback;
        CosmosLog.logCosmosMessage("CosmosInnerApi 设置地址", address, port, "level:" + verify);
        // Runs after the fields are updated, because checkStatus connects using address, port and
        // sessionId.
        checkStatus(verify);
    }


    /**
     * 主动关闭服务器
     */
    public void closeServer() {
        // Runs the disconnect on SendThread and doesn't change status. Local state follows from
        // the event the client reports afterwards.
        SendThread.postTask(() -> ICosmosClient.getInstance().Disconnect());
    }

    /**
     * 恢复服务器
     */
    public void resumeServer() {
        // Runs on SendThread. It reconnects only when status isn't CONNECTED.
        SendThread.postTask(this::reAuth);
    }

    /**
     * 恢复服务器时重新检查连接
     */
    private void reAuth() {
        checkStatus(CON_RE_AUTH_SUCCEED);
    }

    /**
     * Returns true only when requests can be sent now. False makes callers queue their request. A
     * successful connect here also posts onConnectSuccess, which flushes the queue.
     */
    private boolean checkStatus(int verifyCode) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(sessionId)) {
            CosmosLog.logCosmosMessage("CosmosInnerApi checkStatus", "地址未初始化");
            return false;
        }

        // While the client reports that it is reconnecting by itself, this waits instead of
        // connecting. Each call that reaches here posts its own forceReconnect after 500 ms.
        // CON_RE_AUTH_FAILED is the code forceReconnect uses to get past this wait.
        if (conStatus == CON_DISCONNECTED_TRY_RECONN && verifyCode != CON_RE_AUTH_FAILED) {
            CosmosLog.logCosmosMessage("CosmosInnerApi checkStatus", "so正在重连，等待");
            SendThread.postTaskDelayed(this::forceReconnect, 500);
            return false;
        }

        // Connects when the code demands it or when not connected. Example: query calls with
        // CON_RE_AUTH_SUCCEED while status is CONNECTED and gets true at once.
        if (verifyCode != CON_RE_AUTH_SUCCEED || !isConnected()) {
            // Stops a second attempt from starting while one is in progress. That caller gets
            // false and queues its request.
            if (status == CONNECT_ING) {
                CosmosLog.logCosmosMessage("CosmosInnerApi checkStatus 正在连接中 status=CONNECT_ING");
                return false;
            }

            status = CONNECT_ING;
            CosmosLog.logCosmosMessage("CosmosInnerApi checkStatus connectAndAuthn 开始");
            int ret = ICosmosClient.getInstance().ConnectAndAuth(address, port, sessionId, false);
            CosmosLog.logCosmosMessage("CosmosInnerApi checkStatus", "connectAndAuthn so:", "code:" + ret,
                    ICosmosClient.getInstance().GetErrorCodeString(ret));
            // Each fallback runs only when the step before it returned non-zero, and the last code
            // decides the result.
            if (ret != 0) {
                ret = level1Reconnect();
            }
            notifyCosmosStatus(ret);
            return ret == 0;
        }
        return true;
    }

    /**
     * Runs 500 ms after checkStatus saw a reconnect in progress. If no success event has set
     * status to CONNECTED by then, it forces an attempt.
     */
    private void forceReconnect() {
        if (!isConnected()) {
            CosmosLog.logCosmosMessage("CosmosInnerApi checkStatus", "0.5s仍未连上，强制重连");
            checkStatus(CON_RE_AUTH_FAILED);
        }
    }

    /**
     * 第一层重连（重新连接设置的地址）
     */
    private int level1Reconnect() {
        // Second step: Reconnect to the stored address. If it fails, the session is
        // re-authenticated.
        CosmosLog.logCosmosMessage("CosmosInnerApi checkStatus reconnect 开始");
        int ret = ICosmosClient.getInstance().Reconnect(address, sessionId, port);
        CosmosLog.logCosmosMessage("CosmosInnerApi checkStatus", "reconnect so:",
                "code:" + ret, ICosmosClient.getInstance().GetErrorCodeString(ret));
        if (ret != 0) {
            ret = level2AuthSession();
        }
        return ret;
    }

    /**
     * 第二层重连（重新认证会话）
     */
    private int level2AuthSession() {
        // Last step. Its code is the final result of checkStatus.
        CosmosLog.logCosmosMessage("CosmosInnerApi checkStatus authSession 开始");
        int ret = ICosmosClient.getInstance().AuthSession(sessionId, false);
        CosmosLog.logCosmosMessage("CosmosInnerApi checkStatus", "authSession so:",
                "code:" + ret, ICosmosClient.getInstance().GetErrorCodeString(ret));
        return ret;
    }

    private boolean isConnected() {
        return status == CONNECTED;
    }

    /**
     * Maps a query reply back to its tracked entry through the serial number held in the cookie. A
     * null cookie drops the reply without logging.
     */
    private void dispatchQueryResult(ITableFrame frame, Object cookie, boolean success, int errCode,
                                     String addtionStr) {
        if (cookie != null) {
            // cookie 形如 "serialNum##"
            String[] split = cookie.toString().split("##");
            // Example: cookie "42##" splits to ["42"], giving serial number 42, and
            // getIdBySerial(42) then finds the query's client id.
            int serialNum = ParseUtils.parseInt(split[0]);
            long id = getIdBySerial(serialNum);
            if (success && frame != null) {
                onCosmosSuccess(1, id, frame);
            } else {
                onCosmosError(1, id, errCode);
            }
        }
    }

    /**
     * Builds "<today's log dir>/Cosmos" from WLog2.getTodayDir and creates it if missing. It
     * returns an empty string when that directory is null or an exception is thrown.
     */
    private String getPath() {
        try {
            File dir = WLog2.getTodayDir(AppInitializer.getContext());
            if (dir != null) {
                String path = dir.getPath() + "/Cosmos";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdir();
                }
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Log text for the CON_* event codes. Any other value is shown as "Unknown:" followed by the
     * code.
     */
    private String getStatusCodeString(int code) {
        switch (code) {
            case CON_DISCONNECT_NO_RECONN:
                return "连接断开,且未启用自动重连";
            case CON_DISCONNECTED_TRY_RECONN:
                return "连接断开,正在尝试重连";
            case CON_RECONNECT_FAILED:
                return "重连尝试过指定次数后仍未连上";
            case CON_RE_AUTH_SUCCEED:
                return "重新认证成功";
            case CON_RE_AUTH_FAILED:
                return "重新认证失败";
            case CON_DISCONNECTED:
                return "用户主动断开。 同时不启用自动重连";
            default:
                return "Unknown:" + code;
        }
    }

    private void onDisconnected() {
        if (commCallBack != null) {
            commCallBack.notifyCosmosConEvent(-1);
        }
    }

    private void onDisconnectNoReconnect() {
        if (commCallBack != null) {
            commCallBack.notifyCosmosConEvent(-1);
        }
    }

    /**
     * Runs on SendThread after a direct connect succeeds. It sends the queued requests.
     */
    private void onConnectSuccess() {
        if (commCallBack != null) {
            commCallBack.notifyCosmosConEvent(0);
        }
        sendRequestCache();
    }

    private void onConnectFailed() {
        if (commCallBack != null) {
            commCallBack.notifyCosmosConEvent(-1);
        }
    }

    /**
     * Same as onConnectSuccess, but triggered by a CON_RE_AUTH_SUCCEED event from the client.
     */
    private void onReAuthSucceeded() {
        if (commCallBack != null) {
            commCallBack.notifyCosmosConEvent(0);
        }
        sendRequestCache();
    }

    /**
     * Posted 200 ms after a failure event. CON_DISCONNECT_NO_RECONN is not CON_RE_AUTH_SUCCEED, so
     * checkStatus always tries ConnectAndAuth unless the client is still reconnecting or an
     * attempt is already running.
     */
    private void reconnectAfterFailure() {
        checkStatus(CON_DISCONNECT_NO_RECONN);
    }

    /**
     * The parameter hides the field of the same name, so this.status is the local state. Callbacks
     * are posted to SendThread, not run on the listener's thread.
     */
    private void notifyCosmosConEvent(int status) {
        CosmosLog.logCosmosMessage("CosmosInnerApi notifyCosmosConEvent", "重连状态通知",
                "status:" + getStatusCodeString(status));
        conStatus = status;
        if (status == CON_RE_AUTH_SUCCEED) {
            this.status = CONNECTED;
            SendThread.postTask(this::onReAuthSucceeded);
        } else if (status == CON_DISCONNECTED) {
            this.status = DISCONNECTED;
            SendThread.postTask(this::onDisconnectNoReconnect);
        } else {
            this.status = DISCONNECTED;
            SendThread.postTask(this::onDisconnected);
            // Only CON_DISCONNECTED_TRY_RECONN leaves reconnecting to the client. Example: event 2
            // marks the state DISCONNECTED, notifies -1, and after 200 ms reconnectAfterFailure
            // calls checkStatus(0), which connects again.
            if (status != CON_DISCONNECTED_TRY_RECONN) {
                SendThread.postTaskDelayed(this::reconnectAfterFailure, 200);
            }
        }
    }

    /**
     * Takes the result code of the connect chain: 0 means connected and flushes the queue. Any
     * other code marks the state DISCONNECTED and notifies -1.
     */
    private void notifyCosmosStatus(int status) {
        if (status == 0) {
            conStatus = CONNECTED;
            this.status = CONNECTED;
            CosmosLog.logCosmosMessage("CosmosInnerApi notifyCosmosStatus", "连接成功");
            SendThread.postTask(this::onConnectSuccess);
        } else {
            CosmosLog.logCosmos("CosmosInnerApi notifyCosmosStatus DISCONNECTED");
            this.status = DISCONNECTED;
            SendThread.postTask(this::onConnectFailed);
        }
    }

    /**
     * Reports the error for the tracked serial number and drops the entry, so a subscription that
     * fails stops being tracked. For an unknown id the error is only logged.
     */
    private void onCosmosError(final int type, final long cosmosId, final int errCode) {
        CosmosInnerCostTime time = costTimeMap.get(cosmosId);
        if (time != null) {
            CosmosLog.logCosmos("CosmosInnerApi onCosmosError", "serialNum:" + time.serialNum,
                    "errCode:" + errCode, "wql:" + time.wql);
            if (commCallBack != null) {
                commCallBack.onError(time.serialNum, errCode);
            }
            costTimeMap.remove(cosmosId);
        } else {
            CosmosLog.logCosmos("CosmosInnerApi onCosmosError", "serialNum:undefined", "cosmosId:"
                    + cosmosId, "type:" + type, "errCode:" + errCode);
        }
    }

    /**
     * Used when the client rejects a request outright, so there is no id and the caller's serial
     * number is reported directly.
     */
    private void onCosmosInnerError(final int type, final int serialNum, final int errCode) {
        if (commCallBack != null) {
            commCallBack.onError(serialNum, errCode);
        }
    }

    /**
     * The response time is stamped right away, before parsing is handed to a worker thread.
     * getCostTime creates an entry if this id has none.
     */
    private void onCosmosSuccess(final int type, final long cosmosId, final ITableFrame frame) {
        getCostTime(cosmosId).responseTime = System.currentTimeMillis();
        ThreadHelper.runAsyncQuiet(() -> handleResponse(frame, cosmosId, type));
    }

    private void handleResponse(ITableFrame frame, long cosmosId, int type) {
        long parserStartTime = System.currentTimeMillis();
        // Timing is measured around parsing and stored in session.extras next to the request and
        // response times.
        QuoteSession session = ParserUtil.parserCosmosRsp(frame);
        long parserEndTime = System.currentTimeMillis();
        session.extras.put("parserStartTime", parserStartTime);
        session.extras.put("parserEndTime", parserEndTime);
        // The client id is carried in timestamp, and the later removal reads it from there.
        session.timestamp = cosmosId;
        CosmosInnerCostTime costTime = costTimeMap.get(cosmosId);
        if (costTime != null) {
            session.name = costTime.wql;
            session.status = costTime.serialNum;
            session.extras.put("requestTime", costTime.requestTime);
            session.extras.put("responseTime", costTime.responseTime);
            if (commCallBack != null) {
                commCallBack.onSuccess(session);
            }
            // 查询结果只返回一次，订阅则会持续推送
            if (type == 1) {
                costTimeMap.remove(session.timestamp);
            }
        } else {
            CosmosLog.logCosmos("CosmosInnerApi onSuccess", "serialNum:undefined");
        }
    }

    /**
     * Synchronized so two callers of this method can't each create and put a separate entry for
     * the same id.
     */
    private synchronized CosmosInnerCostTime getCostTime(long cosmosId) {
        CosmosInnerCostTime costTime = costTimeMap.get(cosmosId);
        if (costTime == null) {
            costTime = new CosmosInnerCostTime();
            costTimeMap.put(cosmosId, costTime);
        }
        return costTime;
    }

    /**
     * 将连接状态置为断开
     */
    public void disConnect() {
        // Changes only local state and doesn't touch the client. The next checked request sees
        // not-connected and goes through ConnectAndAuth again.
        status = DISCONNECTED;
    }

    /**
     * The client returns a negative value for a failed operation and an id or zero otherwise.
     */
    private boolean soCheckState(long opId) {
        return opId >= 0;
    }

    /**
     * Each request is replayed with needCheck false, so it goes straight to the client. The list
     * is cleared only after the whole loop.
     */
    private void sendRequestCache() {
        for (CosmosInCache cache : inCache) {
            switch (cache.type) {
                case QUERY:
                    query(cache.wql, cache.serialNum, false);
                    break;
                case SUB:
                    sub(cache.wql, cache.serialNum, false);
                    break;
                case MODIFY:
                    modify(cache.wql, cache.serialNum, false);
                    break;
                case UNSUB:
                    unSub(cache.serialNum, false);
                    break;
                default:
                    break;
            }
        }
        inCache.clear();
    }

    /**
     * Returns four strings in fixed order: the numeric status, a summary of server and connection
     * state, the client's counters, and "address:port".
     */
    public List<String> getStatData() {
        StringBuilder tips = new StringBuilder();
        tips.append("cosmos site info").append("\n");
        tips.append("server：").append(address).append(":").append(port).append("\n");
        tips.append("status：").append(isConnected() ? "connected" : "disconnect").append("\n");
        StringBuilder stat = new StringBuilder();
        try {
            CosmosClientStat data = ICosmosClient.getInstance().GetStatData();
            String wh = "：";
            stat.append("recv_byte").append(wh).append(data.recv_byte).append("\n");
            stat.append("recv_pack").append(wh).append(data.recv_pack).append("\n");
            stat.append("send_byte").append(wh).append(data.send_byte).append("\n");
            stat.append("send_pack").append(wh).append(data.send_pack).append("\n");
            stat.append("active_subs").append(wh).append(data.active_subs).append("\n");
            stat.append("pause_subs").append(wh).append(data.pause_subs).append("\n");
            stat.append("querys").append(wh).append(data.querys).append("\n");
            stat.append("c_subs").append(wh).append(data.c_subs).append("\n");
            stat.append("m_subs").append(wh).append(data.m_subs).append("\n");
            stat.append("as_addr").append(wh).append(data.as_addr).append("\n");
            stat.append("con_time").append(wh).append(data.con_time).append("\n");
            stat.append("svc_info").append(wh).append(data.svc_info).append("\n");

            // When enabled, the wql of every tracked query and subscription is appended after the
            // counters.
            if (AppContext.INSTANCE.isEnabled()) {
                stat.append("\n");
                for (Map.Entry<Long, CosmosInnerCostTime> entry : costTimeMap.entrySet()) {
                    stat.append(entry.getValue().wql).append("\n");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> list = new ArrayList<>();
        list.add(String.valueOf(status));
        list.add(tips.toString());
        list.add(stat.toString());
        list.add(address + ":" + port);
        return list;
    }

}
