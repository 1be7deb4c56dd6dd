package com.tencent.mmkv;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Tencent MMKV (its native library is not served for this host): a named key-value
 * store kept in memory for the life of the process, with the members the app calls.
 */
public class MMKV {

    private static final Map<String, MMKV> INSTANCES = new HashMap<>();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static synchronized MMKV mmkvWithID(String id) {
        MMKV kv = INSTANCES.get(id);
        if (kv == null) {
            kv = new MMKV();
            INSTANCES.put(id, kv);
        }
        return kv;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    public MMKV putString(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return this;
    }

    public void removeValueForKey(String key) {
        values.remove(key);
    }

    public String[] allKeys() {
        return values.keySet().toArray(new String[0]);
    }

    public boolean commit() {
        return true;
    }
}
