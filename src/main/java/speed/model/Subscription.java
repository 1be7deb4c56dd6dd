/*
 * Holds a subscription request: the codes, the indicator ids, the callback that receives
 * QuoteSession results and a level number, each stored as given.
 */
package speed.model;

import cosmos.cache.CosmosCallback;
import cosmos.model.QuoteSession;

import java.util.List;

public class Subscription {
    public String[] codes;
    public List<Integer> ids;
    public CosmosCallback<QuoteSession> listener;
    public int level;

    public Subscription(String[] codes, List<Integer> ids, CosmosCallback<QuoteSession> listener, int level) {
        this.codes = codes;
        this.ids = ids;
        this.listener = listener;
        this.level = level;
    }
}
