/*
 * Keeps a static string-to-int map. putValue ignores null or empty keys and negative values, so
 * every stored value is zero or more.
 */
package cosmos.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 值缓存。
 */
public class ValueCache {

    public final static Map<String, Integer> values = new HashMap<>();

    public static void putValue(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (value < 0) {
            return;
        }
        values.put(key, value);
    }
}
