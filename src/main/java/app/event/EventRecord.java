/*
 * Holds timing and size data for one request, filled by EagleManager's addRecord and finishRecord
 * and turned into the MOBILE_SKY_INFO parameter map.
 */
package app.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventRecord {
    public String account;
    public int funcId;
    public long endTime;
    public long startTime;
    public String site;
    public int requestSize;
    public int responseSize;
    public int serialNum;

    /**
     * Keys come out in insertion order. span is endTime minus startTime in ms, beg is the
     * 15-character formatted start time, and err is always "0".
     */
    public Map<String, String> toParams() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("type", EagleManager.getAppId());
        map.put("beg", EagleUtils.formatTime(this.startTime));
        map.put("account", this.account);
        map.put("id", String.valueOf(this.funcId));
        map.put("span", String.valueOf(this.endTime - this.startTime));
        map.put("req_size", String.valueOf(this.requestSize));
        map.put("rsp_size", String.valueOf(this.responseSize));
        map.put("err", "0");
        map.put("site", this.site);
        return map;
    }
}
