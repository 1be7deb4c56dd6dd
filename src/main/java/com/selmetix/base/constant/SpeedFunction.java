/*
 * Plain name-only command constants; CosmosApi.postMessage compares a value against them with ==
 * to choose which CosmosInnerApi call runs. It uses the cosmos-prefixed ones together with sub,
 * unSub, query and modify. The other groups carry no fields or behaviour of their own.
 */
package com.selmetix.base.constant;

public enum SpeedFunction {
    cosmosIpPort, cosmosDisConnect, //连接断开
    sub, unSub, query, modify, //订阅取消订阅
    cosmosStatData, cosmosResume, cosmosClose, //接口请求

    speedIpPort, speedSub, speedUnSub, //连接
    getElementById, getConditionList, sortByWindCodes, //速查符号管理
    speedStatData, speedResume, speedClose, //工具类
    todayTrend, dealIntraDay, hkBrokers, circulations, hqAfFactors, //分时行情
    moneyFlowIntraDay, moneyFlowDay, dbLb, futuresPosition, //分时行情，资金分布，龙虎榜
    bidTrend, trendTradeBandDay, trendTradeDay, pePbRequest, //报价分析
    queueOrderIntraDay, lingXianIntraDay, marketEvents, marketTrends, tradeSignal, //盘中异动
    vsPreadValues, iOPVLine, estimatedValue, //基金行情
    klineByDate, klineByIndex, klineByCount, hisTrend, beforeTrend, afterTrend, marketLimit, //k线
    wDbLb, fundEstimate, klineHandChange, //走势
}
