package com.selmetix.shell.net;

import com.selmetix.sky.protocol.impl.BaseRequestObjectListener;
import com.selmetix.sky.protocol.interf.IBaseBo;
import com.selmetix.sky.protocol.model.IntegerToken;

import lib.core.sky.SkyLog;

public interface IGetSkyDataBo extends IBaseBo {
    /**
     * 短连接ids请求
     */
    IntegerToken getSkyData(String clientType, String softType, String appVersion,
                            String cmdCode, String inputParam, BaseRequestObjectListener<SkyDataResp> mResults,SkyLog skylog);

    /**
     * 短连接ids请求
     */
    IntegerToken getSkyData5002(SkyDataReq reqJson, BaseRequestObjectListener<SkyDataResp> mResults,SkyLog skylog);
}
