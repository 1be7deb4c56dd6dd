/*
 * Maps keys to lists of indicator values. Both adders ignore null input.
 */
package cosmos.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 指标列表集合。
 */
public class IndicatorListMap {

    public Map<String, List<IndicatorValue>> indicatorsByKey = new HashMap<>();

    public void putAllIndicators(Map<String, List<IndicatorValue>> source) {
        if (source == null) {
            return;
        }
        // Copies entry by entry, overwriting existing keys. The map shares the source's list
        // objects rather than copying them.
        for (Map.Entry<String, List<IndicatorValue>> entry : source.entrySet()) {
            indicatorsByKey.put(entry.getKey(), entry.getValue());
        }
    }

    public void addIndicator(IndicatorValue indicator) {
        if (indicator == null) {
            return;
        }
        // Replaces any list already stored under that code with a new one-element list instead of
        // appending to it.
        List<IndicatorValue> list = new ArrayList<>();
        list.add(indicator);
        indicatorsByKey.put(indicator.indicatorCode, list);
    }
}
