/*
 * Builds and sends the category query. queryCategory fills a CategoryRequest with the given codes
 * and wraps it in an anonymous RequestSkyData. That object supplies the payload list, a log label,
 * a response handler and fixed routing ids. It is passed to the inherited dealSkyOperation, whose
 * IntegerToken goes back to the caller, while CategoryResponse results reach the listener through
 * the handler.
 */
package com.selmetix.sky.business.category;

import com.selmetix.sky.api.BaseHandle;
import com.selmetix.sky.protocol.impl.BaseRequestObjectListener;
import com.selmetix.sky.protocol.model.IntegerToken;
import com.selmetix.sky.protocol.model.request.RequestSkyData;
import com.selmetix.sky.protocol.model.util.CommonUtil;
import com.selmetix.sky.protocol.processor.BaseBo;

import app.net.ServerNameHolder;
import app.sky.listener.SkyMessageListener;

import java.util.List;

public class CategoryBo  extends BaseBo implements ICategory {

    public CategoryBo(BaseHandle handle) {
        super(handle);
    }


    @Override
    public IntegerToken queryCategory(final String[] windCode, BaseRequestObjectListener<CategoryResponse> listener) {

        final ServerNameHolder serverNameHolder = new ServerNameHolder();
        // Label handed out by getSkylog for this operation.
        serverNameHolder.name = "查询品种类型";
        final CategoryRequest request = new CategoryRequest();
        request.windCode = windCode;
        request.clienttimestamp = 1;


        RequestSkyData data = new RequestSkyData() {
            @Override
            public List<?> reqeustData() {
                // The request is the only object passed to CommonUtil.add as the payload.
                return CommonUtil.add(request);
            }

            @Override
            public ServerNameHolder getSkylog() {
                return serverNameHolder;
            }

            @Override
            public SkyMessageListener getListener() {
                // Builds a new handler on each call around the caller's listener. The empty braces
                // make an anonymous subclass, so CategoryResponse stays recorded as the type
                // argument of its generic superclass at runtime.
                return new DefaultSkyCallbackHandler<CategoryResponse>(listener){};
            }

            @Override
            public int getAppClass() {
                return 0x3EC;
            }

            @Override
            public int getCommandId() {
                return 0x48D;
            }
        };
        return dealSkyOperation(data);
    }


}
