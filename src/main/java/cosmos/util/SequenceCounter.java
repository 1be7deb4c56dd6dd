/*
 * A process-wide sequence source counting up from 20000, created lazily through InstanceHolder.
 */
package cosmos.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通用序号计数器。
 */
public class SequenceCounter {

    public static final class InstanceHolder {
        public static final SequenceCounter INSTANCE = new SequenceCounter();

        public static SequenceCounter getInstance() {
            return INSTANCE;
        }
    }

    public static SequenceCounter getInstance() {
        return InstanceHolder.getInstance();
    }

    public final AtomicInteger counter;

    public SequenceCounter() {
        counter = new AtomicInteger(20000);
    }

    private final int base = 20000;
    private final int max = Integer.MAX_VALUE;

    /**
     * A fresh counter first returns 20001. When incrementing reaches Integer.MAX_VALUE, the
     * counter resets and 20000 is returned instead, so the next call gives 20001 again and
     * MAX_VALUE is never returned.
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
