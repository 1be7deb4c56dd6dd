package com.selmetix.cosmos.tbapi2;

import java.io.IOException;

/**
 * Passed to ICosmosClient.Init. It receives subscription data, connection events and service
 * events.
 */
public interface IEventListener {
    /*!Subscription Message callback
     * @param nFlag   SUB_FLAG_PUSH推送/SUB_FLAG_ORDER指令请求的数据/SUB_FLAG_SYSTEM系统消息
     * @param pTable  已经由json字段转换成Table字段
     */
    void onSubMessage(long nSubID, int nFlag, String errmsg, ITableFrame pTable) throws IOException;


    /*!Connection Event callback
     */
    void onConEvent(int lErrCode, String sErroMsg);

    /**
     * Service event callback. Failed IDs and their owners arrive as separate long arrays.
     */
    void onSvcEvent(String name, int lSucces, long[] vecFailedID,
                    long[] vecOwner);
}
