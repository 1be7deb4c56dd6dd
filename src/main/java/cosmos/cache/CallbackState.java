/*
 * Three static per-callback maps, each a synchronized WeakHashMap. An entry goes away once its
 * callback is no longer strongly reachable. CallbackHelper creates the inner maps and lists on
 * demand.
 */
package cosmos.cache;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 回调上下文状态存储结构。
 */
public class CallbackState {

    public static Map<CosmosCallback, Map<String, List<Integer>>> paramListsByCallback = Collections.synchronizedMap(new WeakHashMap());
    public static Map<CosmosCallback, Map<String, Integer>> paramsByCallback = Collections.synchronizedMap(new WeakHashMap());
    public static Map<CosmosCallback, List<String>> compositeByCallback = Collections.synchronizedMap(new WeakHashMap());

}
