package cosmos.cache;

import cosmos.model.QuoteSession;

import java.util.List;

/**
 * 行情回调接口。
 */
public interface CosmosCallback<T> {

    void onSuccess(T t);

    void onError(int errorCode, int status);

    void notifyCosmosConEvent(int status);

    Integer getParam(String key);

    List<Integer> getParams(String key);

    int getCallbackSerialNum();

    void setParam(String key, Integer value);

    void setParams(String key, List<Integer> values);

    List<String> getCompositeIndicator();

    void setCompositeIndicator(List<String> indicators);

    void after(QuoteSession session);

    /** Maps the requested indicator ids to the names sent in the request (composites expanded). */
    default String[] before(int[] indicators) {
        // Also replaces this callback's composite list through setCompositeIndicator, with an
        // empty list when no composite is asked for.
        return CallbackHelper.mapIndicators(this, indicators);
    }

    /** Expands the composite names among the requested indicator names. */
    default String[] beforeStr(String[] names) {
        // Same side effect on the composite list as before().
        return CallbackHelper.mapNames(this, names);
    }

}
