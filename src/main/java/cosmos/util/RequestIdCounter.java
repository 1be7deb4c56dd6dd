/*
 * A process-wide id source counting up from 20000, created lazily through InstanceHolder.
 */
package cosmos.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求标识计数器。
 */
public class RequestIdCounter {

    public static final class InstanceHolder {
        public static final RequestIdCounter INSTANCE = new RequestIdCounter();

        public static RequestIdCounter getInstance() {
            return INSTANCE;
        }
    }

    public static RequestIdCounter getInstance() {
        return InstanceHolder.getInstance();
    }

    public final AtomicInteger counter;

    public RequestIdCounter() {
        counter = new AtomicInteger(20000);
    }

    private final int base = 20000;
    private final int max = Integer.MAX_VALUE;

    /**
     * A fresh counter returns 20001 first. When incrementing reaches Integer.MAX_VALUE, the
     * counter resets and 20000 is returned, so the next call gives 20001 again. MAX_VALUE itself
     * is never returned.
     */
    public int nextId() {
        int snapshot = counter.get();
        if (snapshot >= max) {
            counter.set(base);
            return base;
        }
        int value = counter.incrementAndGet();
        if (value >= max) {
            counter.set(base);
        } else {
            return value;
        }
        return base;
    }
}
