/*
 * Holds timing and routing data for one request: a send time, serial number, tag, scene id and its
 * QuoteSession callback.
 */
package com.selmetix.cosmos.model;

import cosmos.cache.CosmosCallback;
import cosmos.model.QuoteSession;

public class CosmosCostTime {

    public long businessSendTime; // 业务发射时间
    public int serialNum;
    public String businessTag; // 标记tag
    public int sceneId;// 场景id
    public CosmosCallback<QuoteSession> callback;
}
