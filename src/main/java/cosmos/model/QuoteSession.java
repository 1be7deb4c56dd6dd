/*
 * Carries one quote result: the three indicator containers plus request metadata and a free-form
 * extras map. IndicatorUtils updates groupMap in place.
 */
package cosmos.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 行情会话上下文。
 */
public class QuoteSession {

    public String name = "";
    public int status = 0;
    public long timestamp = 0L;
    public int requestId = -1;
    public IndicatorListMap indicatorMap = new IndicatorListMap();
    public ValueTable valueTable = new ValueTable();
    public CodeGroups groupMap = new CodeGroups();
    public Map<String, Object> extras = new HashMap<>();
}
