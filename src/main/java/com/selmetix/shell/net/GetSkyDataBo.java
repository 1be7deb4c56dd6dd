/*
 * Sends the two short-connection sky data requests under app class 1852: command 5001 with five
 * separate strings, and command 5002 with one SkyDataReq struct. Each method wraps its arguments
 * in an anonymous RequestSkyData and passes it to the inherited dealSkyOperation. That call's
 * IntegerToken goes back to the caller. The reply reaches mResults through a
 * DefaultSkyCallbackHandler typed to SkyDataResp.
 */
package com.selmetix.shell.net;

import com.selmetix.sky.api.BaseHandle;
import com.selmetix.sky.protocol.impl.BaseRequestObjectListener;
import com.selmetix.sky.protocol.model.IntegerToken;
import com.selmetix.sky.protocol.model.request.RequestSkyData;
import com.selmetix.sky.protocol.model.util.CommonUtil;
import com.selmetix.sky.protocol.processor.BaseBo;

import app.net.ServerNameHolder;
import app.sky.listener.SkyMessageListener;

import java.util.List;

/**
 * @see IGetSkyDataBo
 */
public class GetSkyDataBo extends BaseBo implements IGetSkyDataBo {

    /**
     * The handle is only handed to BaseBo, and this class declares no fields, so calls share no
     * state here.
     */
    public GetSkyDataBo(BaseHandle handle) {
        super(handle);
    }

    @Override
    public IntegerToken getSkyData(final String clientType, final String softType, final String appVersion,
                                   final String cmdCode, final String inputParam, BaseRequestObjectListener<SkyDataResp> mResults, ServerNameHolder skylog) {
        // The anonymous request captures the call's arguments, so every call builds its own
        // request, which dealSkyOperation reads through the overridden getters.
        return dealSkyOperation(new RequestSkyData() {
            @Override
            public List<?> reqeustData() {//以下参数顺序和名称不能改
                // List order is the wire order: clientType, softType, appVersion, cmdCode,
                // inputParam. Swapping two arguments sends each one in the other's slot.
                return CommonUtil.add(clientType, softType, appVersion, cmdCode, inputParam);
            }

            @Override
            public int getAppClass() {//业务分类
                return 1852;
            }

            @Override
            public int getCommandId() {//协议号
                return 5001;
            }

            @Override
            public SkyMessageListener getListener() {//请求监听
                // A new handler is made each time, wrapping mResults so the decoded reply arrives
                // as SkyDataResp.
                return new DefaultSkyCallbackHandler<SkyDataResp>(mResults) {
                };
            }

            @Override
            public ServerNameHolder getSkylog() {
                return skylog;
            }
        });
    }

    @Override
    public IntegerToken getSkyData5002(final SkyDataReq reqJson, BaseRequestObjectListener<SkyDataResp> mResults, ServerNameHolder skylog) {
        return dealSkyOperation(new RequestSkyData() {
            @Override
            public List<?> reqeustData() {//以下参数顺序和名称不能改
                // The whole struct is the single list entry, and its SerialUnit indexes fix the
                // field order inside it.
                return CommonUtil.add(reqJson);
            }

            @Override
            public int getAppClass() {//业务分类
                return 1852;
            }

            @Override
            public int getCommandId() {//协议号
                return 5002;
            }

            @Override
            public SkyMessageListener getListener() {//请求监听
                return new DefaultSkyCallbackHandler<SkyDataResp>(mResults) {
                };
            }

            @Override
            public ServerNameHolder getSkylog() {
                return skylog;
            }
        });
    }
}
