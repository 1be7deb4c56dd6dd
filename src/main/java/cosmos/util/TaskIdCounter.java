/*
 * A process-wide task id source counting up from 20000, created lazily through InstanceHolder.
 */
package cosmos.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务标识计数器。
 */
public class TaskIdCounter {

    public static final class InstanceHolder {
        public static final TaskIdCounter INSTANCE = new TaskIdCounter();

        public static TaskIdCounter getInstance() {
            return INSTANCE;
        }
    }

    public static TaskIdCounter getInstance() {
        return InstanceHolder.getInstance();
    }

    public final AtomicInteger counter;

    public TaskIdCounter() {
        counter = new AtomicInteger(20000);
    }

    private final int base = 20000;
    private final int max = Integer.MAX_VALUE;

    /**
     * A fresh counter starts by returning 20001. Once an increment reaches Integer.MAX_VALUE, the
     * counter goes back to 20000 and returns it, then continues with 20001, so MAX_VALUE never
     * comes out.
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
