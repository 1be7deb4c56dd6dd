/*
 * Static helpers that keep per-callback state in CallbackState's weak maps and send indicator work
 * to IndicatorUtils. Each setter creates the callback's inner map or list the first time it is
 * used. The getters return whatever is stored, or a fallback when nothing is stored yet.
 * getOrCreateSerialNum uses the same parameter map, under CosmosKeys.callbackSerialKey, so the
 * serial shares storage with setParamValue.
 */
package cosmos.cache;

import cosmos.model.QuoteSession;
import cosmos.util.IndicatorUtils;
import cosmos.util.RequestIdCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回调辅助工具。
 */
public final class CallbackHelper {

    public static void notifyConEvent(CosmosCallback callback, int event) {

    }

    /**
     * Updates a finished session in place, in two steps. First it fills the callback's recorded
     * composite indicators into each group. Then it copies NAME values when the proxy path is
     * active.
     */
    public static void handleResult(CosmosCallback callback, QuoteSession session) {
        IndicatorUtils.applyComposite(session, callback);
        IndicatorUtils.fillNameValues(session);
    }

    /**
     * Besides returning the expanded names, this records the composite names on the callback
     * through setCompositeIndicator. applyComposite reads that list after the response.
     */
    public static String[] mapIndicators(CosmosCallback callback, int[] indicators) {
        return IndicatorUtils.resolveIndicatorCodes(indicators, callback);
    }

    public static String[] mapNames(CosmosCallback callback, String[] names) {
        return IndicatorUtils.resolveIndicatorNames(names, callback);
    }

    /**
     * On the first call for a callback, it takes the next RequestIdCounter id (20001 for a fresh
     * counter) and stores it. Every later call returns that stored number.
     */
    public static int getOrCreateSerialNum(CosmosCallback callback) {
        Map<String, Integer> params = CallbackState.paramsByCallback.get(callback);
        if (params == null) {
            params = new HashMap<>();
            CallbackState.paramsByCallback.put(callback, params);
        }
        Integer serial = params.get(CosmosKeys.callbackSerialKey);
        if (serial != null) {
            return serial;
        }
        serial = RequestIdCounter.getInstance().nextId();
        params.put(CosmosKeys.callbackSerialKey, serial);
        return serial;
    }

    public static List compositeIndicatorsOf(CosmosCallback callback) {
        List items = CallbackState.compositeByCallback.get(callback);
        return items;
    }

    /**
     * Yields 0 when the callback has no parameter map yet. Once a map exists, an absent key yields
     * null.
     */
    public static Integer getParamValue(CosmosCallback callback, String key) {
        Map<String, Integer> params = CallbackState.paramsByCallback.get(callback);
        if (params != null) {
            return params.get(key);
        }
        return 0;
    }

    public static List getParamValues(CosmosCallback callback, String key) {
        Map<String, List<Integer>> params = CallbackState.paramListsByCallback.get(callback);
        if (params != null) {
            return params.get(key);
        }
        return null;
    }

    /**
     * Appends rather than replaces, so adding the same indicators twice keeps duplicates.
     */
    public static void addCompositeIndicators(CosmosCallback callback, List indicators) {
        List items = CallbackState.compositeByCallback.get(callback);
        if (items == null) {
            items = new ArrayList();
            CallbackState.compositeByCallback.put(callback, items);
        }
        items.addAll(indicators);
    }

    public static void setParamValue(CosmosCallback callback, String key, Integer value) {
        Map<String, Integer> params = CallbackState.paramsByCallback.get(callback);
        if (params == null) {
            params = new HashMap<>();
            CallbackState.paramsByCallback.put(callback, params);
        }
        params.put(key, value);
    }

    public static void setParamValues(CosmosCallback callback, String key, List values) {
        Map<String, List<Integer>> params = CallbackState.paramListsByCallback.get(callback);
        if (params == null) {
            params = new HashMap<>();
            CallbackState.paramListsByCallback.put(callback, params);
        }
        params.put(key, values);
    }
}
