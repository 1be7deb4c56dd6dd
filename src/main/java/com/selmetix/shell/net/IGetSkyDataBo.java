/*
 * Declares the two sky data requests that GetSkyDataBo implements: one with five separate strings,
 * one with them packed in a SkyDataReq. Both report to a listener typed to SkyDataResp and return
 * an IntegerToken.
 */
package com.selmetix.shell.net;

import com.selmetix.sky.protocol.impl.BaseRequestObjectListener;
import com.selmetix.sky.protocol.interf.IBaseBo;
import com.selmetix.sky.protocol.model.IntegerToken;

import app.net.ServerNameHolder;

public interface IGetSkyDataBo extends IBaseBo {
    /**
     * 短连接ids请求
     */
    IntegerToken getSkyData(String clientType, String softType, String appVersion,
                            String cmdCode, String inputParam, BaseRequestObjectListener<SkyDataResp> mResults,ServerNameHolder skylog);

    /**
     * 短连接ids请求
     */
    IntegerToken getSkyData5002(SkyDataReq reqJson, BaseRequestObjectListener<SkyDataResp> mResults,ServerNameHolder skylog);
}
