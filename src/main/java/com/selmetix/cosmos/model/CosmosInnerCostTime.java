/*
 * Records request and callback timestamps for one wql query, keyed by cosmosId and serial number.
 */
package com.selmetix.cosmos.model;

public class CosmosInnerCostTime {
    public long requestTime; // 数据源请求时间
    public long responseTime; // 内核回调时间(请求和回调源为数据源)
    public long cosmosId;
    public int serialNum;
    public String wql;
}
