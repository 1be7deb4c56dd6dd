/*
 * Holds one group's indicator values keyed by indicatorCode, so adding a value with an existing
 * code replaces the old one. Null values and null lookup codes are ignored.
 */
package cosmos.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 指标分组对象。
 */
public class IndicatorGroup {

    public String name = "";
    public Map<String, IndicatorValue> indicatorsByCode = new HashMap<>();

    public void addIndicator(IndicatorValue indicator) {
        if (indicator == null) {
            return;
        }
        indicatorsByCode.put(indicator.indicatorCode, indicator);
    }

    public IndicatorValue getIndicator(String code) {
        if (code == null) {
            return null;
        }
        return indicatorsByCode.get(code);
    }
}
