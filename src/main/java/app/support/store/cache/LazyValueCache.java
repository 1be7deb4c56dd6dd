package app.support.store.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Values that are costly to read (device ids, package info) computed once per key and kept for the
 * life of the process.
 */
public final class LazyValueCache {

    private static final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static <T> T getOrCompute(String key, Class<T> cls, Supplier<T> supplier) {
        Object value = values.get(key);
        if (cls.isInstance(value)) {
            return cls.cast(value);
        }
        T computed = supplier.get();
        if (computed != null) {
            values.put(key, computed);
        }
        return computed;
    }
}
