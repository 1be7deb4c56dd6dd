/*
 * Method-less type passed to SubscribeSink.onListener and SubscribeHelper.applyListener.
 */
package h.k.t.g0.callback;

public interface SubscribeListener {
}
