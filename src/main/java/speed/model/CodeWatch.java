/*
 * One watcher's codes and ids, its push interval in milliseconds and the time of its last push,
 * which is 0 before any push.
 */
package speed.model;

import java.util.List;

public class CodeWatch {
    public String[] codes;
    public List<Integer> ids;
    public int interval = -1;
    public long lastTime = 0L;

    public CodeWatch(String[] codes, List<Integer> ids, int interval) {
        this.codes = codes;
        this.ids = ids;
        this.interval = interval;
    }
}
