/*
 * A plain holder that pairs a wql query string with its serial number, its request kind
 * (subscribe, unsubscribe, modify or query) and the callback that receives the resulting
 * QuoteSession.
 */
package com.selmetix.cosmos.model;

import cosmos.cache.CosmosCallback;
import cosmos.model.QuoteSession;

/**
 * 缓存消息
 */
public class CosmosInCache {
    public String wql;
    public int serialNum;
    public CosmosInCache.TYPE type;
    public CosmosCallback<QuoteSession> callback;

    public CosmosInCache(String wql, int serialNum, CosmosInCache.TYPE type, CosmosCallback<QuoteSession> callback) {
        this.wql = wql;
        this.serialNum = serialNum;
        this.type = type;
        this.callback = callback;
    }

    public enum TYPE {
        SUB,// 订阅
        UNSUB,// 取消订阅
        MODIFY,// 修改
        QUERY;//查询
    }
}
