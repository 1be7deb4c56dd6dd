/*
 * Static helpers that each take a SubscribeSink plus arguments shaped like one of its callbacks;
 * every body is empty, so calling them neither reaches the sink nor uses the arguments.
 */
package h.k.t.g0.callback;

import sky.client.SkyClient;

import java.util.List;

public final class SubscribeHelper {

    public static void applyListener(SubscribeSink sink, SubscribeListener listener) {

    }

    public static void applyRange(SubscribeSink sink, int from, int to) {

    }

    public static void applyEntry(SubscribeSink sink, SkyClient client, int flag) {

    }

    public static void applyEntryOnly(SubscribeSink sink, SkyClient client) {

    }

    public static void applyTopics(SubscribeSink sink, List topics) {

    }

    @Deprecated
    public static void applyAll(SubscribeSink sink) {

    }
}
