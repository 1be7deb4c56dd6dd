/*
 * Callback that is handed a SearchResult through onContent.
 */
package h.k.t.g0.callback;

import app.subscribe.SearchResult;

public interface ContentReceiver {

    void onContent(SearchResult result);

}
