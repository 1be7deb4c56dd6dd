package app.event;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Collects recorded events and posts them in one go through the default {@link EventChannel}
 * when enough have gathered or when an activity stops.
 */
public class EventUploader implements EagleManager.ActivityLifecycleListener {
    public static final int BATCH_SIZE = 20;
    public final ArrayList<String> records = new ArrayList<>();

    public void recordEvent(String key, Map map) {
        records.add(EagleUtils.buildParamString(key, map));
        if (records.size() >= BATCH_SIZE) {
            upload();
        }
    }

    public void upload() {
        if (records.isEmpty()) {
            return;
        }
        final String[] contents = records.toArray(new String[0]);
        records.clear();
        EventChannel.getDefaultChannel().postEvents(contents, new EventChannel.ChannelCallback() {
            public void onFailed() {
                records.addAll(0, Arrays.asList(contents));
            }

            public void onSucceeded() {
            }
        });
    }

    public void onStarted(Activity act) {
    }

    public void onStopped(Activity act) {
        upload();
    }
}
