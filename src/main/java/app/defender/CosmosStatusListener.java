/*
 * Forwards the Cosmos startup status to DefenderManager: a success result code and an error's code
 * both go to onStartupResult, so the two cases look the same there. Every other CosmosCallback
 * method delegates to CallbackHelper, passing this instance, so the callback's serial number,
 * params and composite indicators are handled there rather than in fields here.
 */
package app.defender;

import cosmos.cache.CallbackHelper;
import cosmos.cache.CosmosCallback;
import cosmos.model.QuoteSession;

import java.util.List;

public class CosmosStatusListener implements CosmosCallback<Integer> {
    @Override
    public void onSuccess(Integer resultCode) {
        DefenderManager.INSTANCE.onStartupResult(resultCode);
    }

    @Override
    public void onError(int errorType, int errorCode) {
        // Only errorCode is forwarded; errorType is not passed on.
        DefenderManager.INSTANCE.onStartupResult(errorCode);
    }

    @Override
    public void after(QuoteSession session) {
        CallbackHelper.handleResult(this, session);
    }

    @Override
    public int getCallbackSerialNum() {
        return CallbackHelper.getOrCreateSerialNum(this);
    }

    @Override
    public List getCompositeIndicator() {
        return CallbackHelper.compositeIndicatorsOf(this);
    }

    @Override
    public Integer getParam(String key) {
        return CallbackHelper.getParamValue(this, key);
    }

    @Override
    public List getParams(String key) {
        return CallbackHelper.getParamValues(this, key);
    }

    @Override
    public void notifyCosmosConEvent(int event) {
        CallbackHelper.notifyConEvent(this, event);
    }


    @Override
    public void setCompositeIndicator(List indicators) {
        CallbackHelper.addCompositeIndicators(this, indicators);
    }

    @Override
    public void setParam(String key, Integer value) {
        CallbackHelper.setParamValue(this, key, value);
    }

    @Override
    public void setParams(String key, List values) {
        CallbackHelper.setParamValues(this, key, values);
    }


}
