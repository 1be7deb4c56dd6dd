package com.selmetix.sky.client;

/**
 * 异步请求完成（成功、失败或超时）的回调
 */
public interface IAsyncSkyMsgCallback {
    void OnSkyMsgAsyncCallCompleted(ISkyMessage skyMsg, IASyncCBContext cbCtx, boolean bSucc, short errCode, String errInfo);
}
