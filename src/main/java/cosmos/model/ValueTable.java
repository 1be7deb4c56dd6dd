/*
 * Stores indicator values keyed by their two ids joined with a dash.
 */
package cosmos.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 指标值表。
 */
public class ValueTable {

    public short serverCostTime;
    public int colA;
    public int colB;
    public int colC;
    public int rowIndex = 0;
    public Map<String, IndicatorValue> valuesByKey = new HashMap<>();
    public List<String> keyOrder = new ArrayList<>();

    public void put(IndicatorValue indicator) {
        if (indicator == null) {
            return;
        }
        // For example, primaryId 3 and secondaryId 7 give "3-7", and the default ids give "-1--1".
        // put replaces any entry with the same key and does not touch keyOrder.
        String key = formatKey(indicator.primaryId, indicator.secondaryId);
        valuesByKey.put(key, indicator);
    }

    public final String formatKey(int primaryId, int secondaryId) {
        return String.format("%d-%d", primaryId, secondaryId);
    }
}
