/*
 * Static facade that turns business subscribe, query, modify and unsubscribe requests into tasks
 * posted to SendThread, and routes every result back through one shared dataCallback. apiSub
 * allocates a serial number and records timing and the business callback in COST_TIME_MAP under
 * that number. It records the WQL and request type in CALLBACK_MAP under the callback. setIpPort
 * is the only call that passes dataCallback to CosmosInnerApi; results arriving there are matched
 * to their business callback through QuoteSession.status. A WQL containing LATENCY is a standing
 * subscription whose entries survive each result, while any other WQL is a one-shot query cleaned
 * up after its first answer.
 */
package com.selmetix.cosmos.api;

import android.text.TextUtils;

import com.selmetix.base.constant.SpeedFunction;
import com.selmetix.cosmos.model.CosmosCostTime;
import com.selmetix.cosmos.model.CosmosInCache;

import cosmos.cache.CallbackHelper;
import cosmos.cache.CosmosCallback;
import cosmos.model.IndicatorGroup;
import cosmos.model.IndicatorValue;
import cosmos.model.QuoteSession;
import cosmos.util.CosmosLog;
import cosmos.util.SendThread;
import cosmos.util.SequenceCounter;
import cosmos.util.TaskIdCounter;
import cosmos.util.ValueCache;
import app.util.ParseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主要接口类
 */
public class CosmosApi {

    /**
     * Keyed by the business callback so apiSub can detect repeat requests from the same callback;
     * the value holds the WQL, serial number and request type.
     */
    private static final Map<CosmosCallback<QuoteSession>, CosmosInCache> CALLBACK_MAP = new ConcurrentHashMap<>();
    /**
     * Keyed by serial number; dataCallback uses it to find the business callback and timing stamps
     * for an incoming QuoteSession.
     */
    private static final Map<Integer, CosmosCostTime> COST_TIME_MAP = new ConcurrentHashMap<>();
    /**
     * Serial numbers already considered for cost logging; entries are never removed here, so each
     * serial number is logged at most once, on its first successful result.
     */
    private static final List<Integer> logSerialNum = new ArrayList<>();

    /**
     * Read when the posted cosmosStatData task runs, not when getStatData was called, so it holds
     * whichever callback was set last.
     */
    private static CosmosCallback<List<String>> stateCallback = null;
    /**
     * Receives connection event values forwarded by dataCallback.notifyCosmosConEvent.
     */
    private static Set<CosmosCallback<Integer>> statusListener = new HashSet<>();
    /**
     * Optional receiver of per-request cost maps; stays null until setEagleCListener gets a
     * non-null listener.
     */
    private static CosmosCallback<Map<String, String>> eagleCListener = null;


    /**
     * Single callback shared by all requests; it fans results out to business callbacks through
     * COST_TIME_MAP, and its parameter and indicator hooks use CallbackHelper keyed on this
     * instance.
     */
    private static final CosmosCallback<QuoteSession> dataCallback = new CosmosCallback<QuoteSession>() {

        // Stamps timing into model.extras around the business callback's after and onSuccess,
        // drops map entries for non-LATENCY requests, and logs costs once per serial number; any
        // exception is logged rather than propagated.
        @Override
        public void onSuccess(QuoteSession model) {
            try {
                // status carries the serial number that apiSub used as the COST_TIME_MAP key.
                CosmosCostTime cosmosCostTime = COST_TIME_MAP.get(model.status);
                // A result for an unknown or already removed serial number, e.g. after unSub or
                // unSubAll, is dropped silently.
                if (cosmosCostTime == null || cosmosCostTime.callback == null)
                    return;//状态的map里没有或者callback 为空
                model.extras.put("sceneId", cosmosCostTime.sceneId);
                model.extras.put("businessTag", cosmosCostTime.businessTag);
                model.extras.put("businessSendTime", cosmosCostTime.businessSendTime);
                // This stamp and businessParserTime bracket the business callback, so their
                // difference is the business processing time.
                model.extras.put("businessCallbackTime", System.currentTimeMillis());
                //检测单元格数量
                model.extras.put("totalCellNums", model.valueTable.valuesByKey.size());
                // add to cache
                for (IndicatorGroup indiGroup : model.groupMap.groups.values()) {
                    // Every named group carrying a MATCH indicator has its level cached in
                    // ValueCache under the group name before the business sees the data.
                    if (!TextUtils.isEmpty(indiGroup.name)) {
                        IndicatorValue match = indiGroup.getIndicator("MATCH");
                        if (match != null) {
                            ValueCache.putValue(indiGroup.name, match.level);
                        }
                    }
                }
                // after lets CallbackHelper post-process the model for this callback before
                // onSuccess consumes it.
                cosmosCostTime.callback.after(model);
                cosmosCostTime.callback.onSuccess(model);

                // Taken after the business callback returns, as the end of business processing.
                model.extras.put("businessParserTime", System.currentTimeMillis());

                //重复数据数据不删除map
                CosmosInCache cosmosInCache = CALLBACK_MAP.get(cosmosCostTime.callback);
                // A LATENCY subscription keeps both entries so later pushes still find the
                // callback; a query's entries are removed, so a second answer with the same serial
                // number is dropped at the lookup above. With no CALLBACK_MAP entry, the
                // COST_TIME_MAP entry stays too.
                if (cosmosInCache != null && !cosmosInCache.wql.contains("LATENCY")) {
                    CALLBACK_MAP.remove(cosmosCostTime.callback);
                    COST_TIME_MAP.remove(model.status);
                }
                // The serial number is marked even when the stamps below are incomplete, so a
                // later result cannot log it.
                if (!logSerialNum.contains(model.status)) {
                    logSerialNum.add(model.status);
                    Object businessSendTime = model.extras.get("businessSendTime");
                    Object requestTime = model.extras.get("requestTime");
                    Object responseTime = model.extras.get("responseTime");
                    Object parserStartTime = model.extras.get("parserStartTime");
                    Object parserEndTime = model.extras.get("parserEndTime");
                    Object businessCallbackTime = model.extras.get("businessCallbackTime");
                    Object businessParserTime = model.extras.get("businessParserTime");
                    // Costs are logged and reported only when all seven stamps are present; the
                    // request, response and parser stamps are filled outside this class.
                    if (businessSendTime != null && requestTime != null && responseTime != null
                            && parserStartTime != null && parserEndTime != null && businessCallbackTime != null && businessParserTime != null) {
                        // Each cost is a difference of two stamps, e.g. requestTime 1000 and
                        // responseTime 1180 give a request cost of 180.
                        CosmosLog.logCosmosMessage("CosmosApi onSuccess 业务回调",
                                cosmosCostTime.businessTag,
                                "serialNum：" + model.status,
                                "callback：" + cosmosCostTime.callback.getCallbackSerialNum(),
                                "请求耗时：" + (ParseUtils.parseLong(responseTime.toString()) - ParseUtils.parseLong(requestTime.toString())),
                                "解析耗时：" + (ParseUtils.parseLong(parserEndTime.toString()) - ParseUtils.parseLong(parserStartTime.toString())),
                                "请求前耗时：" + (ParseUtils.parseLong(requestTime.toString()) - ParseUtils.parseLong(businessSendTime.toString())),
                                "解析后耗时：" + (ParseUtils.parseLong(businessCallbackTime.toString()) - ParseUtils.parseLong(parserEndTime.toString())),
                                "业务处理耗时：" + (ParseUtils.parseLong(businessParserTime.toString()) - ParseUtils.parseLong(businessCallbackTime.toString())),
                                "数据总单元格:" + model.valueTable.valuesByKey.size(),
                                "数据指标数:" + model.valueTable.keyOrder.size(),
                                "wql:" + model.name);

                        //上报接收数据耗时
                        Map<String, String> costTimeMap = new HashMap<>();
                        // The report uses the WQL text as id and responseTime minus requestTime as
                        // the span, the same value logged as request cost.
                        costTimeMap.put("id", model.name);
                        costTimeMap.put("begTime", responseTime.toString());
                        costTimeMap.put("span", String.valueOf(ParseUtils.parseLong(responseTime.toString()) - ParseUtils.parseLong(requestTime.toString())));
                        costTimeMap.put("serverCostTime", String.valueOf(model.valueTable.serverCostTime));
                        costTimeMap.put("field_size", String.valueOf(model.valueTable.valuesByKey.size()));
                        costTimeMap.put("indicator_size", String.valueOf(model.valueTable.keyOrder.size()));
                        // Reporting is skipped while no listener is registered.
                        if(eagleCListener != null){
                            eagleCListener.onSuccess(costTimeMap);
                        }
                    }

                }
            } catch (Exception e) {
                CosmosLog.logCosmos("CosmosApi 业务端解析异常" ,e);
            }
        }

        // Removes both map entries for the serial number before notifying, so later results for it
        // are dropped.
        @Override
        public void onError(int serialNum, int errorCode) {
            // getCostTime inserts an empty record for an unknown serial number, which the next
            // line removes again; that record has a null callback, so nothing is notified.
            CosmosCostTime cosmosCostTime = getCostTime(serialNum);
            COST_TIME_MAP.remove(serialNum);
            if (cosmosCostTime.callback != null) {
                CALLBACK_MAP.remove(cosmosCostTime.callback);
                // Error 65545 is delivered as onSuccess with an empty QuoteSession instead of as
                // an error; every other code goes to the business onError.
                if (errorCode == 65545) {
                    cosmosCostTime.callback.onSuccess(new QuoteSession());
                } else {
                    cosmosCostTime.callback.onError(serialNum, errorCode);
                }
            }
        }

        // The parameter, serial-number and indicator-mapping hooks all delegate to CallbackHelper
        // with this shared callback as the key.
        @Override
        public Integer getParam(String key) {
            return CallbackHelper.getParamValue(this, key);
        }

        @Override
        public void setParam(String key, Integer value) {
            CallbackHelper.setParamValue(this, key, value);
        }

        @Override
        public List<Integer> getParams(String key) {
            return CallbackHelper.getParamValues(this, key);
        }

        @Override
        public void setParams(String key, List<Integer> value) {
            CallbackHelper.setParamValues(this, key, value);
        }

        @Override
        public int getCallbackSerialNum() {
            return CallbackHelper.getOrCreateSerialNum(this);
        }

        @Override
        public String[] before(int[] args)
        {
            return CallbackHelper.mapIndicators(this, args);
        }

        @Override
        public String[] beforeStr(String[] indNames)
        {
            indNames = CallbackHelper.mapNames(this, indNames);
            return indNames;
        }

        @Override
        public void after(QuoteSession model)
        {
            CallbackHelper.handleResult(this, model);
        }

        @Override
        public void setCompositeIndicator(List<String> indicators)
        {
            CallbackHelper.addCompositeIndicators(this, indicators);
        }

        @Override
        public List<String> getCompositeIndicator()
        {
            return CallbackHelper.compositeIndicatorsOf(this);
        }

        // Passes the connection event value to every registered status listener in turn.
        @Override
        public void notifyCosmosConEvent(int valueTable) {
            for(CosmosCallback<Integer> listener : statusListener){
                listener.onSuccess(valueTable);
            }
        }
    };




    private static final int RSP_SUCCESS = 1;
    private static final int RSP_ERROR = 2;
    private static final int RSP_STATE = 3;
    private static final int RSP_CONNECT = 4;

    //注册自定义上报监听
    public static void setEagleCListener(CosmosCallback<Map<String, String>> listener){
        // A null listener is ignored, so the current listener cannot be cleared this way.
        if(listener != null){
            eagleCListener = listener;
        }
    }

    public static void registerStatusListener(CosmosCallback<Integer> listener){
        // Null listeners are ignored; the set makes registering the same listener twice a no-op.
        if(listener != null){
            statusListener.add(listener);
        }
    }

    public static void unregisterStatusListener(CosmosCallback<Integer> listener){
        // Null is ignored; removing a listener that was never registered does nothing.
        if(listener != null){
            statusListener.remove(listener);
        }
    }

    /**
     * The ip travels in postMessage's wql slot and the port in its serial-number slot; the posted
     * task hands dataCallback to CosmosInnerApi.setIpPort.
     */
    public static void setIpPort(String ip, int port, String userId) {
        postMessage(SpeedFunction.cosmosIpPort, ip, port, userId);
    }

    public static void sub(int sceneId, String wql,
            cosmos.stub.PlaceholderProvider localApi, CosmosCallback<QuoteSession> callback) {
        localApi.provide();
        throw null;
    }

    /**
     * A callback already in CALLBACK_MAP is reused: identical WQL is only logged, a different
     * LATENCY WQL becomes a modify on the same serial number, and any other WQL is logged and
     * ignored. A new callback gets a fresh serial number and is sent as sub for LATENCY WQL, else
     * as query.
     */
    public static void apiSub(int sceneId, String businessTag, String wql, CosmosCallback<QuoteSession> callback) {
        if (CALLBACK_MAP.containsKey(callback)) {
            CosmosInCache cosmosInCache = CALLBACK_MAP.get(callback);
            if (cosmosInCache != null) {
                int serialNum = cosmosInCache.serialNum;
                // Identical WQL from the same callback is logged and dropped, so no second request
                // is sent.
                if (cosmosInCache.wql.equals(wql)) {//检测重复请求
                    CosmosLog.logCosmos("CosmosApi 重复请求",businessTag, "serialNum:" + serialNum, "callback:" + callback.getCallbackSerialNum(), "wql:" + wql);
                } else {
                    // Only a LATENCY WQL can replace an existing entry: the serial number is kept,
                    // timing and tags are restamped, and the stored type becomes MODIFY.
                    if(wql.contains("LATENCY")){
                        CosmosCostTime costTime = getCostTime(serialNum);
                        costTime.businessSendTime = System.currentTimeMillis();
                        costTime.sceneId = sceneId;
                        costTime.businessTag = businessTag;
                        CALLBACK_MAP.put(callback, new CosmosInCache(wql, serialNum, CosmosInCache.TYPE.MODIFY, callback));
                        CosmosLog.logCosmosMessage("CosmosApi modify", businessTag,"serialNum:" + serialNum, "callback:" + callback.getCallbackSerialNum(), "wql:" + wql);
                        postMessage(SpeedFunction.modify, wql, serialNum, null);
                    }else {
                        CosmosLog.logCosmos("CosmosApi 重复callback",businessTag, "serialNum:" + serialNum, "callback:" + callback.getCallbackSerialNum(), "wql:" + wql);
                    }

                }
                // Every reuse path returns here without allocating a serial number.
                return;
            }
        }
        // dataCallback finds this request's results by this number through model.status.
        int serialNum = TaskIdCounter.getInstance().nextId();
        CosmosCostTime costTime = getCostTime(serialNum);
        // A sceneId of 0 draws one from SequenceCounter, e.g. apiSub(0, ...) gets the counter's
        // next id while apiSub(7, ...) keeps 7.
        costTime.sceneId = sceneId == 0 ? SequenceCounter.getInstance().nextId() : sceneId;
        costTime.businessTag = businessTag;
        costTime.serialNum = serialNum;
        costTime.callback = callback;
        // Start stamp for the pre-request cost computed in dataCallback.
        costTime.businessSendTime = System.currentTimeMillis();
        // Both maps are filled before the task is posted, so a result arriving on another thread
        // can already find its callback.
        if(wql.contains("LATENCY")){
            CosmosLog.logCosmosMessage("CosmosApi sub",businessTag, "serialNum:" + serialNum, "callback:" + callback.getCallbackSerialNum(), "wql:" + wql);
            CALLBACK_MAP.put(callback, new CosmosInCache(wql, serialNum, CosmosInCache.TYPE.SUB, callback));
            postMessage(SpeedFunction.sub, wql, serialNum, null);
        }else {
            CosmosLog.logCosmosMessage("CosmosApi query",businessTag, "serialNum:" + serialNum, "callback:" + callback.getCallbackSerialNum(), "wql:" + wql);
            CALLBACK_MAP.put(callback, new CosmosInCache(wql, serialNum, CosmosInCache.TYPE.QUERY, callback));
            postMessage(SpeedFunction.query, wql, serialNum, null);
        }
    }

    /**
     * Finds the serial number by callback; 0 means nothing matched, which is logged and nothing is
     * sent.
     */
    public static void unSub(CosmosCallback<QuoteSession> callback) {
        int serialNum = deleteCallback(callback);
        if(serialNum == 0){
            CosmosLog.logCosmos("CosmosApi unSub serialNum=0","callback:" + callback.getCallbackSerialNum());
            return;
        }
        postMessage(SpeedFunction.unSub, null, serialNum, null);
    }

    /**
     * Sends an unSub for every tracked serial number, queries included, then empties both maps so
     * late results are dropped in dataCallback.
     */
    public static void unSubAll() {
        for (Map.Entry<Integer, CosmosCostTime> entry : COST_TIME_MAP.entrySet()) {
            postMessage(SpeedFunction.unSub, null, entry.getKey(), null);
        }
        COST_TIME_MAP.clear();
        CALLBACK_MAP.clear();
    }

    /**
     * Neither this nor the close, disconnect and stat calls use a serial number, so 0 is passed.
     */
    public static void resumeServer(){
        postMessage(SpeedFunction.cosmosResume, null, 0, null);
    }

    /**
     * Clears every tracked request before posting the close task.
     */
    public static void closeServer(){
        unSubAll();
        postMessage(SpeedFunction.cosmosClose, null, 0, null);
    }

    /**
     * Same clearing as closeServer, followed by a disconnect task.
     */
    public static void disConnect(){
        unSubAll();
        postMessage(SpeedFunction.cosmosDisConnect, null, 0, null);
    }

    /**
     * The stored callback is invoked on the send thread with CosmosInnerApi's stat data.
     */
    public static void getStatData(CosmosCallback<List<String>> callback) {
        stateCallback = callback;
        postMessage(SpeedFunction.cosmosStatData, null, 0, null);
    }

    /**
     * Removes the CALLBACK_MAP entry, then finds the serial number by scanning COST_TIME_MAP for
     * the same callback instance (==); when none matches it returns 0 and the removal targets key
     * 0.
     */
    private static int deleteCallback(CosmosCallback<QuoteSession> callback) {
        CALLBACK_MAP.remove(callback);
        int serialNum = 0;
        for (Map.Entry<Integer, CosmosCostTime> entry : COST_TIME_MAP.entrySet()) {
            if (entry.getValue().callback == callback) {
                serialNum = entry.getKey();
                break;
            }
        }
        COST_TIME_MAP.remove(serialNum);
        return serialNum;
    }

    /**
     * Get-or-create: always returns a record and leaves it in COST_TIME_MAP, so a caller that only
     * needs to read must remove it afterwards, as onError does.
     */
    private static CosmosCostTime getCostTime(int serialNum) {
        CosmosCostTime costTime = COST_TIME_MAP.get(serialNum);
        if (costTime == null) {
            costTime = new CosmosCostTime();
            COST_TIME_MAP.put(serialNum, costTime);
        }
        return costTime;
    }

    /**
     * Defers the work to SendThread, so each public call returns before CosmosInnerApi runs; for
     * cosmosIpPort the wql and serialNum slots carry ip and port, and functions outside this chain
     * do nothing.
     */
    private static void postMessage(SpeedFunction function, String wql, int serialNum, String userId) {
        SendThread.postTask(() -> {
                    if (function == SpeedFunction.cosmosIpPort) {
                        CosmosInnerApi.getInstance().setIpPort(wql, serialNum, userId, dataCallback);
                    } else if (function == SpeedFunction.sub) {
                        CosmosInnerApi.getInstance().sub(wql, serialNum);
                    } else if (function == SpeedFunction.unSub) {
                        CosmosInnerApi.getInstance().unSub(serialNum);
                    } else if (function == SpeedFunction.query) {
                        CosmosInnerApi.getInstance().query(wql, serialNum);
                    } else if (function == SpeedFunction.modify) {
                        CosmosInnerApi.getInstance().modify(wql, serialNum);
                    } else if (function == SpeedFunction.cosmosDisConnect) {
                        CosmosInnerApi.getInstance().disConnect();
                    } else if (function == SpeedFunction.cosmosStatData) {
                        if (stateCallback != null) {
                            stateCallback.onSuccess(CosmosInnerApi.getInstance().getStatData());
                        }
                    } else if (function == SpeedFunction.cosmosResume) {
                        CosmosInnerApi.getInstance().resumeServer();
                    } else if (function == SpeedFunction.cosmosClose) {
                        CosmosInnerApi.getInstance().closeServer();
                    }
                });
    }

}
