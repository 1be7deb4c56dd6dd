/*
 * Callback for subscription events: a listener, a from/to range, a client with a flag, a client
 * alone, changed pending requests, and a deprecated flush.
 */
package h.k.t.g0.callback;

import sky.client.PendingRequest;
import sky.client.SkyClient;

import java.util.List;

public interface SubscribeSink {

    void onListener(SubscribeListener listener);

    void onRange(int from, int to);

    void onEntry(SkyClient client, int flag);

    void onSubscribe(SkyClient client);

    void onTopicsChanged(List<PendingRequest> requests);

    @Deprecated
    void flush();

}
