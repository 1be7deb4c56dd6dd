/*
 * Routes quote requests and push subscriptions through one shared callback, mainCallback, and
 * hands each result on to a one-shot request callback or a subscription listener, looked up by
 * serial number. Outgoing work goes through dispatchRequest, which posts a task to SendThread; the
 * task picks the SpeedInnerApi method that matches the SpeedFunction. connectIpPort passes
 * mainCallback to connect. handleSubscription adds or removes entries in the two subscription maps
 * and a CosmosCostTime record, then dispatches a sub or unsub request. mainCallback.onSuccess
 * trims the session, stamps timing extras, delivers it, cleans up the maps and logs timings once
 * per serial, all through static state shared by every caller.
 */
package app.speed;

import android.text.TextUtils;

import com.selmetix.base.constant.SpeedFunction;
import com.selmetix.cosmos.model.CosmosCostTime;

import cosmos.cache.CallbackHelper;
import cosmos.cache.CosmosCallback;
import cosmos.cache.CosmosKeys;
import cosmos.model.QuoteSession;
import cosmos.util.CosmosLog;
import cosmos.util.SendThread;
import cosmos.util.TaskIdCounter;
import app.util.JsonUtil;
import app.util.ParseUtils;
import speed.model.Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpeedApi {
   /**
    * One-shot request callbacks keyed by serial number; onSuccess removes an entry after its first
    * delivery, except for type 21 while its countdown is above zero, and onError always removes
    * it.
    */
   public static Map<Integer, CosmosCallback<QuoteSession>> callbacksBySerial = new HashMap<>();
   /**
    * Active subscriptions keyed by the serial number that handleSubscription assigned; onSuccess
    * reads it for push types 24 and 72.
    */
   public static Map<Integer, Subscription> subscriptionsBySerial = new HashMap<>();
   /**
    * Reverse index from listener to subscription, used to spot duplicate subscribes;
    * removeByCallback clears only subscriptionsBySerial, so the unsub branch of handleSubscription
    * removes the entry here itself.
    */
   public static Map<CosmosCallback<QuoteSession>, Subscription> subscriptionsByCallback = new HashMap<>();
   /**
    * Starts null and receives the getDebugInfo() result when a speedStatData request runs, so it
    * must be assigned before such a request is dispatched.
    */
   public static CosmosCallback<List<String>> statCallback = null;
   /**
    * A set, so adding the same listener twice still gives one notification per event.
    */
   public static Set<CosmosCallback<Integer>> connListeners = new HashSet<>();
   /**
    * Timing records keyed by serial number; onSuccess delivers and logs a session only when a
    * record with a non-null callback exists for its serial.
    */
   public final static Map<Integer, CosmosCostTime> costTimes = new HashMap<>();
   /**
    * Serials whose timing line has already been logged, so each serial is logged at most once.
    */
   public final static List<Integer> completedSerials = new ArrayList<>();
   /**
    * The single callback handed to connect; the incoming session's status field holds the serial
    * number used as the key in every map here.
    */
   public static CosmosCallback<QuoteSession> mainCallback = new CosmosCallback<QuoteSession>() {
      @Override
      public void onSuccess(QuoteSession quoteSession) {
         // Any exception from a listener or from logging is caught below, so it never reaches
         // whoever invoked onSuccess.
         try {
            QuoteSession temp;
            // Only request type 40 gets the ranking-range check; every other type passes through
            // unchanged.
            if (quoteSession.requestId != 40)
            {
               temp = quoteSession;
            } else {
               // Filled by dispatchRequest for getElementById, which stores the whole intParams
               // list, so index 0 and index 1 are the first two ints given to
               // getBlockComponentsById. Example: params [2, 10, ...] give a threshold of 2*10 =
               // 20, and a rowIndex of 15 then yields the empty copy.
               List rankingParams = getMainCallback().getParams(CosmosKeys.sectorRankingKey);
               // Without at least two range values there is no threshold, and the session is
               // passed on as received.
               if ((rankingParams == null) || (rankingParams.size() < 2)) {
                  temp = quoteSession;
               } else {
                  int rankingStart = ((int) rankingParams.get(0));
                  int rankingEnd = ((int) rankingParams.get(1));
                  // fewer cells than the requested range: pass on an empty copy instead
                  if (quoteSession.valueTable.rowIndex < rankingStart * rankingEnd)
                  {
                     // The copy keeps only requestId, status and name, so the receiver can still
                     // match it by serial and type but gets none of the table data.
                     temp = new QuoteSession();
                     temp.requestId = quoteSession.requestId;
                     temp.status = quoteSession.status;
                     temp.name = quoteSession.name;
                  } else {
                     temp = quoteSession;
                  }
               }
            }
            CosmosCostTime costTime = (CosmosCostTime) getCostTimes().get(temp.status);
            // With no timing record or no callback in it, nothing is delivered or logged for this
            // session.
            if (!(costTime == null) && !(costTime.callback == null)) {
               // Extras are stamped before delivery so listeners can read them;
               // businessCallbackTime marks when delivery started.
               temp.extras.put("sceneId", costTime.sceneId);
               temp.extras.put("businessTag", costTime.businessTag);
               temp.extras.put("businessSendTime", costTime.businessSendTime);
               temp.extras.put("businessCallbackTime", System.currentTimeMillis());
               temp.extras.put("totalCellNums", temp.valueTable.valuesByKey.size());
               if (!(temp.requestId == 72))
               {CosmosLog.logCosmosMessage("SpeedApi", "\u8bf7\u6c42\u6210\u529f,type=" + temp.requestId, "serialNum=" + temp.status);}
               // Types 24 and 72 go to the subscription listener; every other type goes to the
               // one-shot callback.
               if (!(temp.requestId == 24) && !(temp.requestId == 72)) {
                  CosmosCallback cb = (CosmosCallback) getCallbacks().get(temp.status);
                  if (!(cb == null)) {
                     cb.onSuccess(temp);
                  }
                  // Stamped after the callback returns, so businessParserTime minus
                  // businessCallbackTime is the time spent inside the callback.
                  temp.extras.put("businessParserTime", System.currentTimeMillis());
                  // For type 21 the callback's indQeHistoryKey value is a countdown of extra
                  // responses. Example: a value of 2 becomes 1, then 0, and the third response
                  // removes the callback.
                  if (temp.requestId == 21) {
                     int count = (cb != null) ? (int) cb.getParam(CosmosKeys.indQeHistoryKey) : 0;
                     if (count > 0) {
                        cb.setParam(CosmosKeys.indQeHistoryKey, count - 1);
                     } else {
                        getCallbacks().remove(temp.status);
                        getCostTimes().remove(temp.status);
                     }
                  } else {
                     // Other one-shot types are removed after the first response, so a later
                     // response with the same serial finds no callback.
                     getCallbacks().remove(temp.status);
                     getCostTimes().remove(temp.status);
                  }
               } else {
                  // Subscriptions stay registered across pushes; only the type-24 case below ends
                  // one here.
                  Subscription subscription = ((Subscription) getSubscriptions().get(temp.status));
                  if ((subscription != null)) {
                     // The listener's after hook runs before its onSuccess on every push.
                     subscription.listener.after(temp);
                     subscription.listener.onSuccess(temp);
                     temp.extras.put("businessParserTime", System.currentTimeMillis());
                     // A type-24 listener whose pushLatencyKey is 0 is served once: unsubscribe
                     // dispatches the unsub request and drops the subscription from both maps.
                     if (temp.requestId == 24 && (subscription.listener.getParam(CosmosKeys.pushLatencyKey) == 0))
                     {
                        unsubscribe(subscription.listener);
                        getCostTimes().remove(temp.status);
                     }
                  }
               }
               // Only the first response per serial is logged, so repeated pushes on one
               // subscription produce a single timing line.
               if (!getCompletedSerials().contains(temp.status))
               {
                  getCompletedSerials().add(temp.status);
                  Object bid = temp.extras.get("businessTag");
                  Object bst = temp.extras.get("businessSendTime");
                  Object rst = temp.extras.get("requestTime");
                  Object ret = temp.extras.get("responseTime");
                  Object pst = temp.extras.get("parserStartTime");
                  Object pet = temp.extras.get("parserEndTime");
                  Object bct = temp.extras.get("businessCallbackTime");
                  Object bpt = temp.extras.get("businessParserTime");
                  // Logged only when all eight timestamps are present; requestTime, responseTime,
                  // parserStartTime and parserEndTime must already be in extras on arrival,
                  // because this method sets only the other four. The five differences are
                  // responseTime-requestTime, parserEndTime-parserStartTime,
                  // requestTime-businessSendTime, businessCallbackTime-parserEndTime and
                  // businessParserTime-businessCallbackTime. Example: 1000, 1010, 1060, 1060-1075,
                  // 1080, 1100 give 50, 15, 10, 5, 20.
                  if ((bid != null) && (bst != null) && (rst != null)
                   && (ret != null) && (pst != null)
                   && (pet != null) && (bct != null)
                   && (bpt != null))
                     CosmosLog.logCosmosMessage("SpeedApi onSuccess \u4e1a\u52a1\u56de\u8c03", bid.toString()
                      , "serialNum\uff1a" + temp.status
                      , "callback\uff1a" + costTime.callback.getCallbackSerialNum()
                      , "\u8bf7\u6c42\u8017\u65f6\uff1a" + (ParseUtils.parseLong(ret.toString()) - ParseUtils.parseLong(rst.toString()))
                      , "\u89e3\u6790\u8017\u65f6\uff1a" + (ParseUtils.parseLong(pet.toString()) - ParseUtils.parseLong(pst.toString()))
                      , "\u8bf7\u6c42\u524d\u8017\u65f6\uff1a" + (ParseUtils.parseLong(rst.toString()) - ParseUtils.parseLong(bst.toString()))
                      , "\u89e3\u6790\u540e\u8017\u65f6\uff1a" + (ParseUtils.parseLong(bct.toString()) - ParseUtils.parseLong(pet.toString()))
                      , "\u4e1a\u52a1\u5904\u7406\u8017\u65f6\uff1a" + (ParseUtils.parseLong(bpt.toString()) - ParseUtils.parseLong(bct.toString()))
                      , "\u6570\u636e\u603b\u5355\u5143\u683c:" + temp.valueTable.valuesByKey.size(), "\u6570\u636e\u6307\u6807\u6570:" + temp.valueTable.keyOrder.size());
               }
            }
         } catch (Exception ex) {
            // An exception thrown by a listener also skips the cleanup and timing log that follow
            // it for this session.
            CosmosLog.logCosmos("SpeedApi\u8bf7\u6c42\u6210\u529f \u4e1a\u52a1\u5904\u7406\u5f02\u5e38", ex);
         }
      }

      // Forwards each connection event code to every registered listener; iteration order over the
      // HashSet is unspecified.
      @Override
      public void notifyCosmosConEvent(int event)
      {
         for (CosmosCallback c: (Set<CosmosCallback>) getConnListeners())
            c.onSuccess(event);
      }

      // Error codes 0 and 4 count as success with no data: receivers get an empty QuoteSession
      // through onSuccess instead of onError.
      @Override
      public void onError(int serialNum, int errorCode) {
         CosmosCallback cb = (CosmosCallback) getCallbacks().get(serialNum);
         if (!(cb == null)) {
            if ((errorCode == 0) || (errorCode == 4)) {
               cb.onSuccess(new QuoteSession());
            } else {
               cb.onError(serialNum, errorCode);
            }
         }
         // Removed whether or not a callback existed, so an error always ends the one-shot request
         // for this serial.
         getCallbacks().remove(serialNum);
         getCostTimes().remove(serialNum);
         Subscription subscription = ((Subscription) getSubscriptions().get(serialNum));
         if (!(subscription == null)) {
            if ((errorCode == 0) || (errorCode == 4)) {
               subscription.listener.onSuccess(new QuoteSession());
            } else {
               subscription.listener.onError(serialNum, errorCode);
            }
            // The subscription is dropped locally without dispatching an unsub request, unlike
            // unsubscribe.
            getSubscriptions().remove(serialNum);
            getSubscriptionsByCallback().remove(subscription.listener);
         }
         if ((errorCode == 0) || (errorCode == 4))
            CosmosLog.logCosmosMessage("SpeedApi \u64cd\u4f5c\u6210\u529f\uff0c\u65e0\u6570\u636e\u8fd4\u56de", serialNum, errorCode);
         else
            CosmosLog.logCosmos("SpeedApi \u8bf7\u6c42\u5931\u8d25", serialNum, errorCode);
      }

      // These overrides keep mainCallback's state in CallbackHelper, keyed by this instance; that
      // is where the sectorRankingKey range read by onSuccess is stored.
      @Override
      public void setCompositeIndicator(List indicators) { CallbackHelper.addCompositeIndicators(this, indicators); }

      @Override
      public List getCompositeIndicator() { return CallbackHelper.compositeIndicatorsOf(this); }

      @Override
      public void setParam(String tag, Integer param) { CallbackHelper.setParamValue(this, tag, param); }

      @Override
      public Integer getParam(String tag) { return CallbackHelper.getParamValue(this, tag); }

      @Override
      public void setParams(String tag, List params) { CallbackHelper.setParamValues(this, tag, params); }

      @Override
      public List getParams(String tag) { return CallbackHelper.getParamValues(this, tag); }

      @Override
      public void after(QuoteSession data) { CallbackHelper.handleResult(this, data); }

      // The serial number is looked up, or created on first use, by CallbackHelper.
      @Override
      public int getCallbackSerialNum() { return CallbackHelper.getOrCreateSerialNum(this); }
   };

   /**
    * Arguments are positional: each branch reads fixed indices, so callers must supply enough
    * entries, and a type with no branch does nothing. The lists are captured by reference and read
    * only when the task runs.
    */
   public static void dispatchRequest(SpeedFunction type, List<String> strParams, List<Integer> intParams, String[] codes, List<Integer> ids) {
      // Posting to SendThread makes this return at once; the SpeedInnerApi call happens later on
      // that thread.
      SendThread.postTask(() -> {
         // Reads strParams[0] as the host, strParams[1] as the OS version string, intParams[0] as
         // the port, and ids as the split-price list.
         if (type == SpeedFunction.speedIpPort)
            SpeedInnerApi.getInstance().connect(strParams.get(0), intParams.get(0), ids, strParams.get(1), mainCallback);
         else if (type == SpeedFunction.speedSub)
            SpeedInnerApi.getInstance().subscribeTracked(codes, ids, intParams.get(0), intParams.get(1));
         else if (type == SpeedFunction.speedUnSub)
            SpeedInnerApi.getInstance().removeCostTime(intParams.get(0));
         else if (type == SpeedFunction.getElementById) {
            // Stored before the request is sent so onSuccess can read the range for type 40; each
            // getElementById replaces the previous value, so only the latest range applies.
            mainCallback.setParams(CosmosKeys.sectorRankingKey, intParams);
            SpeedInnerApi.getInstance().getBlockComponentsById(strParams.get(0), intParams.get(0)
             , intParams.get(1), intParams.get(2), intParams.get(3), intParams.get(4));
         } else if (type == SpeedFunction.getConditionList)
            SpeedInnerApi.getInstance().getBlockComponents(strParams.get(0), intParams.get(0), intParams.get(1), intParams.get(2));
         else if (type == SpeedFunction.sortByWindCodes)
            SpeedInnerApi.getInstance().getWindCodesSorted(strParams.get(0), codes, intParams.get(0)
             , intParams.get(1), intParams.get(2), intParams.get(3), intParams.get(4));
         else if (type == SpeedFunction.todayTrend)
            SpeedInnerApi.getInstance().getDayTrend(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.dealIntraDay)
            SpeedInnerApi.getInstance().getTickDetail(strParams.get(0), intParams.get(0), intParams.get(1), intParams.get(2));
         else if (type == SpeedFunction.hkBrokers)
            SpeedInnerApi.getInstance().getBrokerQueue(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.circulations)
            SpeedInnerApi.getInstance().getCirculatingShares(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.hqAfFactors)
            SpeedInnerApi.getInstance().getAdjustFactorSeries(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.moneyFlowIntraDay)
            SpeedInnerApi.getInstance().getLevel2DayFundFlow(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.moneyFlowDay)
            SpeedInnerApi.getInstance().getLevel2HistoryFundFlow(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.dbLb)
            SpeedInnerApi.getInstance().getMinuteVolumeRatio(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.futuresPosition)
            SpeedInnerApi.getInstance().getDayHoldingVolume(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.bidTrend)
            SpeedInnerApi.getInstance().getAuctionData(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.trendTradeBandDay)
            SpeedInnerApi.getInstance().getTrendPressureLine(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.trendTradeDay)
            SpeedInnerApi.getInstance().getHistoryTrendTrade(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.pePbRequest)
            SpeedInnerApi.getInstance().getHistoryValuation(strParams.get(0), intParams.get(0)
             , intParams.get(1), intParams.get(2));
         else if (type == SpeedFunction.queueOrderIntraDay)
            SpeedInnerApi.getInstance().getDayBuySellPower(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.lingXianIntraDay)
            SpeedInnerApi.getInstance().getIndexLeadingMinute(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.marketEvents)
            SpeedInnerApi.getInstance().getShortLineEvent(strParams.get(0), intParams.get(0), intParams.get(1));
         else if (type == SpeedFunction.marketTrends)
            SpeedInnerApi.getInstance().getMarketFeatureTrend(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.tradeSignal)
            SpeedInnerApi.getInstance().getFuturesStrategySignal(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.vsPreadValues)
            SpeedInnerApi.getInstance().getBasisMinuteTrend(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.iOPVLine)
            SpeedInnerApi.getInstance().getEtfIopvTrend(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.estimatedValue)
            SpeedInnerApi.getInstance().getHistoryEstimate(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.klineByDate)
            SpeedInnerApi.getInstance().getAdjustedKlineByDate(strParams.get(0), intParams.get(0), intParams.get(1), intParams.get(2)
            , intParams.get(3), intParams.get(4));
         else if (type == SpeedFunction.klineByIndex)
            SpeedInnerApi.getInstance().getAdjustedKlineByIndex(strParams.get(0), intParams.get(0), intParams.get(1)
             , intParams.get(2), intParams.get(3), intParams.get(4));
         else if (type == SpeedFunction.klineByCount)
            SpeedInnerApi.getInstance().getAdjustedKlineByCount(strParams.get(0), intParams.get(0), intParams.get(1), intParams.get(2)
             , intParams.get(3), intParams.get(4));
         else if (type == SpeedFunction.hisTrend)
            SpeedInnerApi.getInstance().getHistoryDayTrend(strParams.get(0), intParams.get(0), intParams.get(1));
         else if (type == SpeedFunction.beforeTrend)
            SpeedInnerApi.getInstance().getUsPreMarketTrend(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.afterTrend)
            SpeedInnerApi.getInstance().getUsAfterHoursTrend(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.marketLimit)
            SpeedInnerApi.getInstance().getMarketUpDownCount(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.wDbLb)
            SpeedInnerApi.getInstance().getWVolumeRatio(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.fundEstimate)
            SpeedInnerApi.getInstance().getFundNavEstimate(strParams.get(0), intParams.get(0));
         else if (type == SpeedFunction.klineHandChange)
            SpeedInnerApi.getInstance().getHistoryTurnoverRate(strParams.get(0), intParams.get(0), intParams.get(1), intParams.get(2)
             , intParams.get(3));
         else if (type == SpeedFunction.speedStatData)
            statCallback.onSuccess(SpeedInnerApi.getInstance().getDebugInfo());
         else if (type == SpeedFunction.speedResume)
            SpeedInnerApi.getInstance().abortAsync();
         else if (type == SpeedFunction.speedClose)
            SpeedInnerApi.getInstance().closeAsync();
      });
   }

   /**
    * For speedSub, a repeat subscribe is skipped when the callback already has a subscription with
    * the same codes and ids, compared as JSON. Different codes or ids unsubscribe the old one
    * first, and then a new serial is issued. For speedUnSub, the callback's subscription is
    * removed and an unsub request is sent.
    */
   public static void handleSubscription(int sceneId, String businessTag
      , SpeedFunction type, String[] codes, List<Integer> ids, CosmosCallback<QuoteSession> callback) {
      if (type == SpeedFunction.speedSub)
      {
         // Example: subscribing the same callback twice with codes ["A"] and ids [1] only logs the
         // repeat; a second call with ["B"] first unsubscribes ["A"].
         boolean isDup = false;
         if (subscriptionsByCallback.containsKey(callback))
         {
            Subscription s = subscriptionsByCallback.get(callback);
            isDup = (s != null) && JsonUtil.toJson(s.codes).equals(JsonUtil.toJson(codes)) && JsonUtil.toJson(s.ids).equals(JsonUtil.toJson(ids));
            if (!isDup) {
               if (s != null)
                  unsubscribe(callback);
            } else
               CosmosLog.logCosmos("SpeedApi", "\u91cd\u590d\u8ba2\u9605", "serialNum=" + s.level, "callback=" + callback.getCallbackSerialNum(), codes, ids);
         }
         if (!isDup)
         {
            // Each new subscription gets a fresh serial number, so pushes for a replaced
            // subscription no longer match.
            int serialNum = TaskIdCounter.getInstance().nextId();
            // The timing record must hold the callback, set below, or onSuccess ignores every push
            // for this serial.
            CosmosCostTime costTime = getOrCreateCostTime(serialNum);
            costTime.sceneId = sceneId;
            costTime.businessTag = businessTag;
            costTime.serialNum = serialNum;
            costTime.businessSendTime = System.currentTimeMillis();
            costTime.callback = callback;
            Subscription subscription = new Subscription(codes, ids, callback, serialNum);
            subscriptionsBySerial.put(serialNum, subscription);
            subscriptionsByCallback.put(callback, subscription);
            // subscribeTracked receives these as intParams[0], the serial number, and
            // intParams[1], the callback's pushLatencyKey value.
            List<Integer> params = new ArrayList<>();
            params.add(serialNum);
            params.add(callback.getParam(CosmosKeys.pushLatencyKey));
            CosmosLog.logCosmosMessage("SpeedApi", "\u8ba2\u9605,serialNum=" + serialNum, "callback=" + callback.getCallbackSerialNum(), "latency=" + callback.getParam(CosmosKeys.pushLatencyKey));
            dispatchRequest(type, null, params, codes, ids);
         }
      } else if (type == SpeedFunction.speedUnSub) {
         // If no subscription holds this callback, serialNum is 0, and the cleanup and unsub
         // request use serial 0.
         int serialNum = removeByCallback(callback);
         getCostTimes().remove(serialNum);
         getSubscriptionsByCallback().remove(callback);
         List<Integer> params = new ArrayList<>();
         params.add(serialNum);
         CosmosLog.logCosmosMessage("SpeedApi", "\u53d6\u6d88\u8ba2\u9605", "serialNum=" + serialNum, "callback=" + callback.getCallbackSerialNum());
         dispatchRequest(type, null, params, null, null);
      }
   }

   /**
    * The sceneId and tag values are ignored by the unsub branch.
    */
   public static void unsubscribe(CosmosCallback<QuoteSession> callback){
      handleSubscription(0, "", SpeedFunction.speedUnSub, null, null, callback);
   }

   /**
    * A null or empty host returns without dispatching anything; osVersion rides at strParams index
    * 1 and splitPrice goes in as ids.
    */
   public static void connectIpPort(String ip, int port, List<Integer> splitPrice, String osVersion) {
      if (TextUtils.isEmpty(ip)) return;
      List<String> strParams = new ArrayList<>();
      strParams.add(ip);
      strParams.add(osVersion);
      List<Integer> intParams = new ArrayList<>();
      intParams.add(port);
      dispatchRequest(SpeedFunction.speedIpPort, strParams, intParams, null, splitPrice);
   }

   /**
    * Null listeners are ignored.
    */
   public static void addConnListener(CosmosCallback<Integer> listener){if(listener != null) connListeners.add(listener);}
   /**
    * Raw-typed accessors used inside mainCallback, which casts the values it reads from them.
    */
   public static CosmosCallback getMainCallback() { return mainCallback; }
   public static Map getCostTimes() { return costTimes; }
   public static Map getSubscriptions() { return subscriptionsBySerial; }
   public static Map getCallbacks() { return callbacksBySerial; }
   public static List getCompletedSerials() { return completedSerials; }
   public static Map getSubscriptionsByCallback() { return subscriptionsByCallback; }
   public static Set getConnListeners(){return connListeners;}

   /**
    * Matches listeners by identity (==), not equals, and returns the first matching serial or 0
    * when none matches. Only subscriptionsBySerial is changed here; callers clear
    * subscriptionsByCallback and costTimes themselves.
    */
   public static int removeByCallback(CosmosCallback<QuoteSession> callback)
   {
      int ret = 0;
      for(Map.Entry<Integer,Subscription> entry : subscriptionsBySerial.entrySet()){
         if(entry.getValue().listener == callback){
            ret = entry.getKey();
            break;
         }
      }
      subscriptionsBySerial.remove(ret);
      return ret;
   }

   /**
    * Returns the existing record when one exists, so repeated calls for a serial share one record.
    */
   public static CosmosCostTime getOrCreateCostTime(int seriaNum)
   {
      CosmosCostTime costTime = costTimes.get(seriaNum);
      if (costTime == null)
      {
         costTime = new CosmosCostTime();
         costTimes.put(seriaNum, costTime);
      }
      return costTime;
   }
}
