/*
 * Handles composite indicators, each standing for several real ones. Before a request,
 * resolveIndicatorCodes or resolveIndicatorNames expand each composite into its parts and record
 * the composite names on the callback. After the response, applyComposite rebuilds the composite
 * value in each group from those parts. fillNameValues separately overwrites NAME values when the
 * business layer is ready and proxying.
 */
package cosmos.util;

import android.text.TextUtils;

import cosmos.business.CosmosBusiness;
import cosmos.cache.CosmosCallback;
import app.indicator.IndicatorMap;
import cosmos.model.IndicatorGroup;
import cosmos.model.IndicatorValue;
import cosmos.model.QuoteSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 指标处理工具。
 */
public class IndicatorUtils {

    /**
     * Maps each composite name to its part names. The resolvers expand any entry here, but
     * applyComposite only rebuilds 9999998.
     */
    public static final Map<String, String[]> compositeMap = new HashMap<>();

    static {
        compositeMap.put("9999998", new String[]{"BIDPRC1", "ASKPRC1"});
    }

    /**
     * For each group, joins the BIDPRC1 and ASKPRC1 values with a slash and uses an empty string
     * for a missing side, so bid 10.5 with no ask gives "10.5/". The result replaces any earlier
     * 9999998 entry in that group.
     */
    public static <T> void applyComposite(QuoteSession session, CosmosCallback<T> callback) {
        List<String> composite = callback.getCompositeIndicator();
        if (composite == null || composite.size() <= 0) {
            return;
        }
        for (String key : composite) {
            if ("9999998".equals(key)) {
                // Appended once for each occurrence in the composite list, and again on each call.
                session.groupMap.groupKeys.add("9999998");
                for (Map.Entry<String, IndicatorGroup> entry : session.groupMap.groups.entrySet()) {
                    IndicatorGroup group = entry.getValue();

                    IndicatorValue bidValue = group.getIndicator("BIDPRC1");
                    IndicatorValue askValue = group.getIndicator("ASKPRC1");

                    String bid = bidValue != null ? bidValue.value : "";
                    String ask = askValue != null ? askValue.value : "";

                    IndicatorValue value = new IndicatorValue();
                    value.numericCode = 9999998;
                    value.indicatorCode = "9999998";
                    value.value = bid + "/" + ask;

                    group.addIndicator(value);
                }
            }
        }
    }

    public static <T> String[] resolveIndicatorCodes(int[] indicators, CosmosCallback<T> callback) {
        List<String> result = new ArrayList<>();
        List<String> composite = new ArrayList<>();
        for (int indicator : indicators) {
            // Which IndicatorMap lookup turns the id into a name depends on whether proxying is
            // enabled.
            String name = CosmosBusiness.isProxyEnabled()
                    ? IndicatorMap.getName(indicator)
                    : IndicatorMap.getNameByDefault(indicator);
            if (compositeMap.containsKey(name)) {
                String[] items = compositeMap.get(name);
                if (items != null) {
                    composite.add(name);
                    for (String item : items) {
                        if (!result.contains(item)) {
                            result.add(item);
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(name) && !result.contains(name)) {
                result.add(name);
            }
        }
        // Called on every pass, with an empty list when no composite was requested.
        callback.setCompositeIndicator(composite);
        return result.toArray(new String[0]);
    }

    /**
     * Keeps first-seen order and drops duplicates and empty names. For BIDPRC1, 9999998, NAME the
     * result is BIDPRC1, ASKPRC1, NAME, and the recorded composite list is 9999998.
     */
    public static <T> String[] resolveIndicatorNames(String[] names, CosmosCallback<T> callback) {
        List<String> result = new ArrayList<>();
        List<String> composite = new ArrayList<>();
        for (String name : names) {
            if (compositeMap.containsKey(name)) {
                String[] items = compositeMap.get(name);
                if (items != null) {
                    composite.add(name);
                    for (String item : items) {
                        if (!result.contains(item)) {
                            result.add(item);
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(name) && !result.contains(name)) {
                result.add(name);
            }
        }
        callback.setCompositeIndicator(composite);
        return result.toArray(new String[0]);
    }

    /**
     * In every group that holds both indicators, copies the value of the one coded 132 into NAME.
     * Does nothing unless CosmosBusiness reports both ready and proxy-enabled.
     */
    public static void fillNameValues(QuoteSession session) {
        if (!CosmosBusiness.isReady()) {
            return;
        }
        if (!CosmosBusiness.isProxyEnabled()) {
            return;
        }
        for (Map.Entry<String, IndicatorGroup> entry : session.groupMap.groups.entrySet()) {
            IndicatorGroup group = entry.getValue();
            IndicatorValue text = group.getIndicator("NAME");
            IndicatorValue code = group.getIndicator("132");
            if (text != null && code != null) {
                text.value = code.value;
            }
        }
    }
}
