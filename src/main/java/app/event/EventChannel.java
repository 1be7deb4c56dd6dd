/*
 * Defines an event sink with single and batch posting, plus a lazily created default channel that
 * forwards each call to every channel in the static channels list. Creating the default channel
 * clears that list and adds one SkyEventChannel, so channels added before the first
 * getDefaultChannel call are discarded. An exception from a forwarded channel is printed and stops
 * forwarding to the channels after it.
 */
package app.event;

import android.text.TextUtils;

import app.log.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public abstract class EventChannel {
    public static EventChannel defaultChannel;
    public static ArrayList<EventChannel> channels = new ArrayList<>();

    public interface ChannelCallback {
        void onFailed();

        void onSucceeded();
    }

    public static ArrayList getChannels() {
        return channels;
    }
    public static EventChannel getDefaultChannel() {
        if (defaultChannel == null) {
            defaultChannel = new EventChannel() {
                public void postEvent(String key, Map params, ChannelCallback callback) {
                    try {
                        // A null or empty key is logged and dropped, and the callback is not
                        // invoked.
                        if (TextUtils.isEmpty(key)) {
                            LogHelper.error(EagleManager.TAG, " PostEventChannel key is null !");
                            return;
                        }
                        Iterator<EventChannel> iterator = EventChannel.getChannels().iterator();
                        while (iterator.hasNext()) {
                            iterator.next().postEvent(key, params, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void postEvents(String[] contents, ChannelCallback callback) {
                    try {
                        // Null contents are dropped the same way; an empty array is still
                        // forwarded to each channel.
                        if (contents == null) {
                            LogHelper.error(EagleManager.TAG, " PostEventChannel content is null !");
                            return;
                        }
                        Iterator<EventChannel> iterator = EventChannel.getChannels().iterator();
                        while (iterator.hasNext()) {
                            iterator.next().postEvents(contents, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            channels.clear();
            channels.add(new SkyEventChannel());
        }
        return defaultChannel;
    }

    public abstract void postEvent(String key, Map map, ChannelCallback channelCallback);

    public abstract void postEvents(String[] contents, ChannelCallback channelCallback);
}
