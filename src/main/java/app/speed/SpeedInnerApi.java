/*
 * Keeps one shared connection to a quote server as a lazily created singleton. It turns quote
 * queries into TLV-encoded frames for `SpeedClient` and turns incoming packets back into
 * `QuoteSession` results for a `CosmosCallback`. Request methods build a body and pass it to
 * `sendStream`, either through `sendRequest` or directly. While `connectStatus` is not 0,
 * `sendStream` parks the body in `pendingRequests`; otherwise it adds serial number, checksum and
 * length prefix and sends it. Incoming bytes go through `onReceive` to `handlePacket` on a
 * background thread, which updates heartbeat and login state or routes results to
 * `SubscriptionManager` and the callback. `connect` must run before `login`, since `login` reads
 * the `codes` and `loginName` that `connect` stores.
 */
package app.speed;

import com.selmetix.cosmos.model.CosmosInnerCostTime;

import cosmos.cache.CosmosCallback;
import cosmos.model.QuoteSession;
import cosmos.util.CosmosLog;
import cosmos.util.SendThread;
import app.util.JsonUtil;
import app.util.ListUtil;
import app.util.ThreadHelper;
import h.k.u.codec.ProtocolReader;
import h.k.u.codec.TlvEncoder;
import speed.market.SubscriptionManager;
import speed.model.Packet;
import speed.net.SpeedClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedInnerApi {
    /**
     * Created on the first `getInstance` call and returned on every later one.
     */
    public static SpeedInnerApi instance;
    public final byte[] heartbeatBytes = {(byte) 0x81, (byte) 0xba, (byte) 0xba};
    public SpeedClient connection;
    public CosmosCallback<QuoteSession> callback;
    public String[] tickServers;
    /**
     * -2 means no login has succeeded yet and 0 means connected; `notifyStatus` sets -1 for any
     * other outcome, and only 0 counts as connected in `isConnected`.
     */
    public int connectStatus = -2;
    /**
     * Bodies of requests with a nonzero id made while not connected; they are stored unframed and
     * `resendPending` replays and clears them once the status becomes 0.
     */
    public List<Packet> pendingRequests = new ArrayList<>();
    public SubscriptionManager pushHandler;
    public List<Integer> codes;
    public String loginName;
    /**
     * Heartbeats sent since the server last answered; a type 58 packet or a login success resets
     * it to 0.
     */
    public int heartbeatCount = 0;
    /**
     * Keyed by request id; `handlePacket` looks entries up by `session.status` to attach
     * `requestTime` to the result.
     */
    public Map<Integer, CosmosInnerCostTime> costTimes = new HashMap<>();
    /**
     * A single `Runnable` instance, so `SendThread.cancelTask` can find and remove the exact task
     * that was posted.
     */
    public final Runnable heartbeatTask = () -> sendHeartbeat();

    /**
     * Both collaborators get this instance so they can call back into it.
     */
    public SpeedInnerApi() {
        new HashMap<>();
        connection = new SpeedClient(this);
        pushHandler = new SubscriptionManager(this);
    }

    /**
     * Runs 200 ms after a request is cached. Example: after a failed login the status is -1, so
     * `connect3(3)` is called; in the initial -2 state or when already connected nothing is
     * forced.
     */
    private void checkConnection() {
        if ((connectStatus != -2) && (connectStatus != 0) && (connectStatus != -3) && (connectStatus != -4)) {
            connection.connect3(3);
        }
    }

    private void closeConnection() {
        connection.disConnect();
    }

    /**
     * At most two unanswered heartbeats are tolerated. With count 0 and 1 a heartbeat is sent; on
     * the third tick, with count at 2, `connect3(3)` is called instead.
     */
    private void sendHeartbeat() {
        if (heartbeatCount >= 2) {
            connection.connect3(3);
        } else {
            heartbeatCount++;
            connection.send(heartbeatBytes);
            CosmosLog.logCosmosMessage("SpeedInnerApi", "心跳发送成功");
        }
        // Rescheduled in both branches, so the 14000 ms loop keeps running until `stopHeartbeat`
        // or `startHeartbeat` cancels it.
        SendThread.postTaskDelayed(heartbeatTask, 14000);
    }

    /**
     * Used by `notifyStatus` when the status was not -2 before the success; it reports the same
     * event 0 as `notifyLoggedIn`.
     */
    private void notifyReconnected() {
        if (callback != null) {
            callback.notifyCosmosConEvent(0);
        }
    }

    private void notifyLoggedIn() {
        if (callback != null) {
            callback.notifyCosmosConEvent(0);
        }
    }

    /**
     * Posted by `notifyStatus` after the status is set to 0, so `cacheRequest` lets each replayed
     * body through and `sendStream` frames it now for the first time.
     */
    private void resendPending() {
        if (pendingRequests.size() > 0) {
            CosmosLog.logCosmosMessage("SpeedInnerApi", "登录成功,请求补发");
            for (Packet r : pendingRequests) {
                sendStream(r.buffer, r.type, r.tag);
            }
            // Cleared only after the loop, so every queued packet is sent exactly once.
            ListUtil.clearList(pendingRequests);
        }
    }

    private void notifyLoginFailed() {
        if (callback != null) {
            callback.notifyCosmosConEvent(-1);
        }
    }

    /**
     * `readFields` puts the packet type at index 0; the meaning of later elements depends on that
     * type. Types 58, 61, 26 and 80 are handled and return early; any other type carries a
     * `QuoteSession` at index 1.
     */
    private void handlePacket(byte[] bytes) {
        Object[] parseResult = ProtocolReader.readFields(bytes);
        int type = (int) parseResult[0];// type
        if (type == 58) {//心跳
            resetHeartbeat();
            return;
        }
        if (type == 61) { //返回错误
            // Index 1 holds the error code and index 2 the request type; `onError` takes them in
            // the opposite order.
            int code = (int) parseResult[1];
            int type2 = (int) parseResult[2];
            callback.onError(type2, code);
            return;
        }
        if (type == 26) {
            return;
        }
        //登录成功
        if (type == 80) {
            // Login success carries two server strings at indices 1 and 2; they are kept only for
            // `getDebugInfo`.
            tickServers = new String[]{(String) parseResult[1], (String) parseResult[2]};
            notifyStatus(0);
            resetHeartbeat();
            // Cancelling before starting leaves exactly one `heartbeatTask` pending, 14000 ms from
            // now.
            stopHeartbeat();
            startHeartbeat();
            return;
        }
        QuoteSession session = (QuoteSession) parseResult[1];
        // `requestId` is overwritten with the packet type, while `session.status` is used as the
        // `costTimes` key that was filed under the request id.
        session.requestId = type;
        CosmosInnerCostTime costTime = costTimes.get(session.status);
        if (costTime != null) {
            session.extras.put("requestTime", costTime.requestTime);
        }

        // Subscription replies keep their `costTimes` entry; `removeCostTime` drops it when the
        // subscription ends.
        if (type == 24) {//订阅
            pushHandler.applyQuote(session, 0);
            callback.onSuccess(session);
        } else if (type == 72) {
            pushHandler.applyQuote(session, 1);
        } else {
            // One-shot replies drop their timing entry before the result is delivered.
            costTimes.remove(session.status);
            callback.onSuccess(session);
        }
    }

    private void abortConnection() {
        connection.connect3(3);
    }

    public static SpeedInnerApi getInstance() {
        if (instance == null) instance = new SpeedInnerApi();
        return instance;
    }

    /**
     * A `reinstatementType` other than 1 or 2 becomes 0. `dataType` goes into the upper 16 bits of
     * the first slot; for example, 100 becomes 6553600.
     */
    public void getAdjustedKlineByCount(String wcode, int dataType, int minutes, int pos2type, int reinstatementType, int requestId) {
        if (reinstatementType != 1 && reinstatementType != 2) {
            reinstatementType = 0;
        }
        sendRequest(51, wcode, requestId, "复权K线 按根数取", dataType << 16, pos2type, 0, minutes, reinstatementType);
    }

    public void getAdjustedKlineByDate(String wcode, int day, int minutes, int pos2type, int reinstatementType, int requestId) {
        if (reinstatementType != 1 && reinstatementType != 2) {
            reinstatementType = 0;
        }
        // Same request as the count variant, but the first slot is 0 and `day` fills the third
        // slot.
        sendRequest(51, wcode, requestId, "复权K线 按日期取", 0, pos2type, day, minutes, reinstatementType);
    }

    public void getAdjustedKlineByIndex(String wcode, int dataType, int minutes, int pos2type, int reinstatementType, int requestId) {
        if (reinstatementType != 1 && reinstatementType != 2) {
            reinstatementType = 0;
        }
        // `0xffff << 16` overflows to -65536 as an int, and `dataType` moves to the third slot.
        sendRequest(51, wcode, requestId, "复权K线 按下标取", 0xffff << 16, pos2type, dataType, minutes, reinstatementType);
    }

    public void getHistoryTurnoverRate(String wcode, int minutes, int pos2type, int pos3type, int requestId) {
        // Slot order differs from argument order: 0, `pos3type`, `minutes`, `pos2type`.
        sendRequest(115, wcode, requestId, "历史K线换手率", 0, pos3type, minutes, pos2type);
    }

    public void getIndexLeadingMinute(String wcode, int requestId) {
        sendRequest(29, wcode, requestId, "当日大盘分钟领先指标");
    }

    /**
     * The body is 80, 5, 1, the number of codes, each code, then `loginName`. It is sent with id
     * 0, so `cacheRequest` never holds it and `sendStream` uses serial 1024.
     */
    public void login() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(TlvEncoder.encodeInt(80));
            stream.write(TlvEncoder.encodeInt(5));
            stream.write(TlvEncoder.encodeInt(1));
            stream.write(TlvEncoder.encodeInt(codes.size()));
            for (int i = 0; i < codes.size(); i++) {
                stream.write(TlvEncoder.encodeInt(codes.get(i)));
            }
            stream.write(TlvEncoder.encodeString(loginName));
            CosmosLog.logCosmosMessage("SpeedInnerApi", "Speed登录,loginName=" + loginName, codes);
            sendStream(stream, 0, "登录");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getShortLineEvent(String wcode, int shortLineEventType, int requestId) {
        sendRequest(30, wcode, requestId, "短线精灵驱动事件", 0, 0, shortLineEventType);
    }

    public void getMarketUpDownCount(String wcode, int requestId) {
        sendRequest(76, wcode, requestId, "大盘涨跌平个数");
    }

    public void getUsAfterHoursTrend(String wcode, int requestId) {
        sendRequest(75, wcode, requestId, "港美股盘后分时走势");
    }

    public void getMarketFeatureTrend(String wcode, int requestId) {
        sendRequest(32, wcode, requestId, "市场特征趋势");
    }

    public void getUsPreMarketTrend(String wcode, int requestId) {
        sendRequest(74, wcode, requestId, "港美股盘前分时走势");
    }

    public void getLevel2HistoryFundFlow(String wcode, int requestId) {
        sendRequest(16, wcode, requestId, "LEVEL2历史K线资金流向");
    }

    public void getAuctionData(String wcode, int requestId) {
        sendRequest(23, wcode, requestId, "A股集合竞价");
    }

    public void getLevel2DayFundFlow(String wcode, int requestId) {
        sendRequest(15, wcode, requestId, "LEVEL2当日资金流向");
    }


    /**
     * Returns true when the request was queued instead of sent. Id 0 is never queued, which lets
     * `login` go out while the status is not 0. Each queued request posts its own delayed
     * `checkConnection`.
     */
    public final boolean cacheRequest(ByteArrayOutputStream stream, int requestId, String requestName) {
        if ((requestId != 0) && !isConnected()) {
            CosmosLog.logCosmos("SpeedInnerApi", "Speed未连接,请求缓存", "serialNum=" + requestId);
            pendingRequests.add(new Packet(stream, requestId, requestName));
            SendThread.postTaskDelayed(() -> checkConnection(), 200);
            return true;
        }
        return false;
    }

    public void notifyDisconnected() {
        if (callback != null) {
            callback.notifyCosmosConEvent(-1);
        }
    }

    public void getCirculatingShares(String windCode, int requestId) {
        sendRequest(6, windCode, requestId, "流通股本");
    }


    /**
     * `setStatus` runs before the tasks are posted, so `resendPending` sees status 0. Any nonzero
     * argument is recorded as -1.
     */
    public final void notifyStatus(int status) {
        if (status == 0) {
            if (connectStatus != -2) {
                setStatus(0);
                CosmosLog.logCosmosMessage("SpeedInnerApi", "notifyCosmosStatus,重连成功");
                SendThread.postTask(() -> notifyReconnected());
            } else {
                setStatus(0);
                SendThread.postTask(() -> notifyLoggedIn());
                CosmosLog.logCosmosMessage("SpeedInnerApi", "notifyCosmosStatus,登录成功");
            }
            SendThread.postTask(() -> resendPending());
        } else {
            setStatus(-1);
            SendThread.postTask(() -> notifyLoginFailed());
            CosmosLog.logCosmosMessage("SpeedInnerApi", "notifyCosmosStatus,登录失败");
        }
    }

    public void resetHeartbeat() {
        heartbeatCount = 0;
    }

    public void onReceive(byte[] bytes) {
        // Parsing runs off the receiving thread so the network read loop is not held up.
        ThreadHelper.runAsyncQuiet(() -> handlePacket(bytes));
    }

    public void closeAsync() {
        SendThread.postTask(() -> closeConnection());
    }

    public void getHistoryValuation(String wcode, int count, int totalCount, int requestId) {
        sendRequest(26, wcode, requestId, "历史K线估值数据", count, totalCount);
    }

    /**
     * Common layout: 21, 3, OID of `wcode`, request type, then exactly six int slots. The timing
     * entry is written even if the request ends up cached. Example: `getHistoryDayTrend` passes
     * one value, so the slots are market, 0, 0, 0, 0, 0.
     */
    public final void sendRequest(int type, String wcode, int requestId, String requestName, int... params) {
        try {
            CosmosInnerCostTime record = getOrCreateCostTime(requestId);
            record.serialNum = requestId;
            record.requestTime = System.currentTimeMillis();
            final ByteArrayOutputStream s = new ByteArrayOutputStream();
            s.write(TlvEncoder.encodeInt(21));
            s.write(TlvEncoder.encodeInt(3));
            s.write(TlvEncoder.encodeOid(wcode));
            s.write(TlvEncoder.encodeInt(type));
            // always six parameter slots, missing ones are sent as 0
            for (int index = 0; index < 6; index++) {
                // Values beyond the sixth are ignored.
                s.write(TlvEncoder.encodeInt(index < params.length ? params[index] : 0));
            }
            sendStream(s, requestId, requestName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void deliverResult(QuoteSession session) {
        callback.onSuccess(session);
    }

    public void getTickDetail(String wcode, int dataType, int minutes, int requestId) {
        // Slots are `dataType << 16`, 0, 0, `minutes`, then two zeros.
        sendRequest(3, wcode, requestId, "当日分时成交明细", dataType << 16, 0, 0, minutes);
    }

    public void getDayBuySellPower(String wcode, int requestId) {
        sendRequest(27, wcode, requestId, "当日买卖力道");
    }

    public void getHistoryEstimate(String wcode, int requestId) {
        sendRequest(40, wcode, requestId, "获取历史估结值数据");
    }


    public void abortAsync() {
        SendThread.postTask(() -> abortConnection());
    }

    public void getFundNavEstimate(String wcode, int requestId) {
        sendRequest(85, wcode, requestId, "基金净值估算");
    }

    /**
     * Framing is appended only after the cache check, so a queued body is framed once, when it is
     * replayed. A trailer of byte 1, a 4-byte serial and a checksum is added, and the result is
     * prefixed with its size minus one.
     */
    public final void sendStream(ByteArrayOutputStream stream, int requestId, String requestName) {
        if (cacheRequest(stream, requestId, requestName)) return;
        try {
            stream.write(1);
            // Ids of 0 or below are sent with serial 1024.
            long serialNum = requestId > 0 ? requestId : 1024L;
            stream.write(TlvEncoder.encodeFixed(serialNum, 4, true));
            stream.write(TlvEncoder.checksum(stream));
            // length prefix followed by the payload
            ByteArrayOutputStream s2 = new ByteArrayOutputStream();
            s2.write(TlvEncoder.encodeInt(stream.size() - 1));
            s2.write(stream.toByteArray());
            connection.send(s2.toByteArray());
            CosmosLog.logCosmosMessage("SpeedInnerApi", "tcp发送成功", requestName, requestId);
            s2.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getDayHoldingVolume(String wcode, int requestId) {
        sendRequest(22, wcode, requestId, "当日持仓量");
    }

    /**
     * Chooses the mode passed to `setServer`: 0 when no login has succeeded yet, 1 for a different
     * host or port, 2 for the same server with changed codes or `loginName`, and 3 when nothing
     * changed. The new values are stored afterwards either way.
     */
    public void connect(String server, int port, List<Integer> codes, String packages, CosmosCallback<QuoteSession> callback) {
        int connectStatusCheck;

        // compare with the current server and login parameters
        if (connectStatus == -2) {
            connectStatusCheck = 0;
        } else if ((connection.host.equals(server)) && (connection.port == port)) {

            // Comparing JSON strings compares the code lists by content and order rather than by
            // identity.
            if (JsonUtil.toJson(this.codes).equals(JsonUtil.toJson(codes)) && this.loginName.equals(packages)) {
                connectStatusCheck = 3;
            } else {
                connectStatusCheck = 2;
            }
        } else {
            connectStatusCheck = 1;
        }
        this.codes = codes;
        this.loginName = packages;
        connection.setServer(server, port, connectStatusCheck);
        this.callback = callback;

    }

    /**
     * Own layout rather than `sendRequest`: header 43, 1, 1, the code as a string, two filter
     * values and three zero longs, then two fixed string tags. No timing entry is recorded for it.
     */
    public void getBlockComponents(String windCode, int blockPackageType, int filterConditionType, int requestId) {
        try {
            final ByteArrayOutputStream s = new ByteArrayOutputStream();
            s.write(TlvEncoder.encodeInt(43));
            s.write(TlvEncoder.encodeInt(1));
            s.write(TlvEncoder.encodeInt(1));
            s.write(TlvEncoder.encodeString(windCode));
            s.write(TlvEncoder.encodeLong(blockPackageType));
            s.write(TlvEncoder.encodeLong(filterConditionType));
            s.write(TlvEncoder.encodeLong(0));
            s.write(TlvEncoder.encodeLong(0));
            s.write(TlvEncoder.encodeLong(0));
            s.write(TlvEncoder.encodeString("PARAM_1"));
            s.write(TlvEncoder.encodeString("PARAM_2"));
            sendStream(s, requestId, "满足行情条件的板块成分");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setStatus(int status) {
        connectStatus = status;
    }

    /**
     * A repeated id reuses its entry, so sending again overwrites the earlier `requestTime`.
     */
    public final CosmosInnerCostTime getOrCreateCostTime(int requestId) {
        CosmosInnerCostTime costTime = costTimes.get(requestId);
        if (costTime == null) {
            costTime = new CosmosInnerCostTime();
            costTimes.put(requestId, costTime);
        }
        return costTime;
    }

    /**
     * Header 40, 1, 1 and long 3, then the code, `mode` before `flag`, a fixed tag, the OID count
     * and each OID, and finally the `startPos` and `length` window. An empty array writes a count
     * of 0 and no OIDs.
     */
    public void getWindCodesSorted(String windCode, String[] windCodes, int flag, int mode, int startPos, int length, int requestId) {
        try {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(TlvEncoder.encodeInt(40));
            stream.write(TlvEncoder.encodeInt(1));
            stream.write(TlvEncoder.encodeInt(1));
            stream.write(TlvEncoder.encodeLong(3));
            stream.write(TlvEncoder.encodeString(windCode));
            stream.write(TlvEncoder.encodeInt(mode));
            stream.write(TlvEncoder.encodeInt(flag));
            stream.write(TlvEncoder.encodeString("windnet1"));
            stream.write(TlvEncoder.encodeInt(windCodes.length));
            for (String code : windCodes) {
                stream.write(TlvEncoder.encodeOid(code));
            }
            stream.write(TlvEncoder.encodeInt(startPos));
            stream.write(TlvEncoder.encodeInt(length));
            sendStream(stream, requestId, "windCodes根据规则排序");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void getMinuteVolumeRatio(String windCode, int requestId) {
        sendRequest(21, windCode, requestId, "当日分钟量比");
    }

    /**
     * Cancels the connection's pending reconnect and any posted heartbeat first, so repeated calls
     * never stack heartbeat loops.
     */
    public void startHeartbeat() {
        connection.cancelReconnect();
        SendThread.cancelTask(heartbeatTask);
        SendThread.postTaskDelayed(heartbeatTask, 14000);
    }

    /**
     * Same 40, 1, 1 header as `getWindCodesSorted` but long 0 in the fourth field;
     * `filterConditionType` is written before `blockPackageType`.
     */
    public void getBlockComponentsById(String windCode, int blockPackageType, int filterConditionType, int startPosition, int offset, int requestId) {
        try {
            final ByteArrayOutputStream s = new ByteArrayOutputStream();
            s.write(TlvEncoder.encodeInt(40));
            s.write(TlvEncoder.encodeInt(1));
            s.write(TlvEncoder.encodeInt(1));
            s.write(TlvEncoder.encodeLong(0));
            s.write(TlvEncoder.encodeString(windCode));
            s.write(TlvEncoder.encodeInt(filterConditionType));
            s.write(TlvEncoder.encodeInt(blockPackageType));
            s.write(TlvEncoder.encodeInt(startPosition));
            s.write(TlvEncoder.encodeInt(offset));
            sendStream(s, requestId, "根据板块id获取成分");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopHeartbeat() {
        SendThread.cancelTask(heartbeatTask);
    }

    /**
     * Records timing here because `pushHandler` sends the request; the type 24 reply then finds
     * `requestTime` through `costTimes`.
     */
    public void subscribeTracked(String[] windCodes, List<Integer> fields, int requestId, int type) {
        CosmosInnerCostTime record = getOrCreateCostTime(requestId);
        record.serialNum = requestId;
        record.requestTime = System.currentTimeMillis();

        pushHandler.subscribe(windCodes, fields, requestId, type);

    }

    public int getStatus() {
        return connectStatus;
    }

    public void getDayTrend(String wcode, int requestId) {
        sendRequest(1, wcode, requestId, "当日走势");
    }

    public List<String> getDebugInfo() {
        // `tickServers` stays null until a login success packet arrives, so both tick lines print
        // "null" before then.
        String infoStr="speed site info"+"\n"+"server："+connection.host+":"+connection.port+"\n"
                +"status："+(isConnected()?"connected":"disconnect")+"\n"
                +"tick："+(tickServers!=null?tickServers[0]:null)+"\n"+"tickIp："+(tickServers!=null?tickServers[1]:null)+"\n";
        // Four entries in fixed order: status code, multi-line summary, subscription count,
        // host:port.
        List<String> info=new ArrayList<>();
        info.add(String.valueOf(connectStatus));
        info.add(infoStr);
        info.add(String.valueOf(pushHandler.size()));
        info.add(connection.host+":"+connection.port);
        return info;
    }

    public void getFuturesStrategySignal(String wcode, int requestId) {
        sendRequest(33, wcode, requestId, "期指策略交易信号");
    }

    public void getWVolumeRatio(String wcode, int requestId) {
        sendRequest(82, wcode, requestId, "W量比");
    }

    public void getTrendPressureLine(String wcode, int requestId) {
        sendRequest(24, wcode, requestId, "趋势交易压力支撑线");
    }

    public void getHistoryDayTrend(String wcode, int market, int requestId) {
        sendRequest(65, wcode, requestId, "历史当日走势", market);
    }

    public void getHistoryTrendTrade(String wcode, int requestId) {
        sendRequest(25, wcode, requestId, "历史K线趋势交易");
    }

    /**
     * Same header as `sendRequest` with request type 4, but only two zero slots follow instead of
     * six.
     */
    public void getBrokerQueue(String wcode, int requestId) {
        CosmosInnerCostTime record = getOrCreateCostTime(requestId);
        record.serialNum = requestId;
        record.requestTime = System.currentTimeMillis();
        try {
            final ByteArrayOutputStream s = new ByteArrayOutputStream();
            s.write(TlvEncoder.encodeInt(21));
            s.write(TlvEncoder.encodeInt(3));
            s.write(TlvEncoder.encodeOid(wcode));
            s.write(TlvEncoder.encodeInt(4));
            s.write(TlvEncoder.encodeInt(0));
            s.write(TlvEncoder.encodeInt(0));
            sendStream(s, requestId, "港股经纪商队列");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The counterpart of `subscribeTracked`: it drops the timing entry that subscription replies
     * keep and cancels the subscription for that id.
     */
    public void removeCostTime(int requestId) {
        costTimes.remove(requestId);
        pushHandler.unsubscribe(requestId);
    }

    public void getAdjustFactorSeries(String wcode, int requestId) {
        sendRequest(8, wcode, requestId, "复权因子序列");
    }

    public void getBasisMinuteTrend(String wcode, int requestId) {
        sendRequest(34, wcode, requestId, "基差一分钟走势");
    }

    public void getEtfIopvTrend(String wcode, int requestId) {
        sendRequest(37, wcode, requestId, "ETF基金当日IOPV线走势");
    }


    /**
     * One type 24 message carries two code/field blocks, the `otherCodes` block first and then the
     * `codes` block.
     */
    public void subscribeSwap(String[] codes, List<Integer> fields, String[] otherCodes, List<Integer> otherFields, int requestId) {
        try {
            final ByteArrayOutputStream s = new ByteArrayOutputStream();
            s.write(TlvEncoder.encodeInt(24));
            TlvEncoder.writeFields(otherCodes, otherFields, s);
            TlvEncoder.writeFields(codes, fields, s);
            CosmosLog.logCosmosMessage("SpeedInnerApi", "订阅反订阅", "serialNum=" + requestId, codes, fields, "||", otherCodes, otherFields);
            sendStream(s, requestId, "订阅反订阅");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        return connectStatus == 0;
    }
}
