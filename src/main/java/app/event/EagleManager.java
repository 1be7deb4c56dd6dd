/*
 * Collects telemetry through one handler: callers queue request timing records, complete them when
 * a matching response arrives, and post or record keyed events. Each operation is posted to the
 * handler from ThreadHelper, so the pending list and the uploader are touched from that handler's
 * thread. Static fields set by init hold the application, app id, channel name and instance id,
 * and every posting method does nothing while the application is null. registerLifecycleCallbacks
 * forwards activity start and stop to the registered listeners and adds the EventUploader sink as
 * one of them.
 */
package app.event;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.selmetix.eagle.EagleInit;
import com.selmetix.sky.api.data.SkyMessage;

import app.util.ThreadHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class EagleManager {
    public static final String TAG = "c";
    public static Application application;
    public static String appId;
    public static String channelName;
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static EagleManager instance;
    /**
     * Set by init or, when still null, fetched lazily from EagleInit by getInstanceId.
     */
    public static String instanceId;

    public ArrayList<ActivityLifecycleListener> listeners = new ArrayList<>();
    /**
     * Records waiting for a response; only changed inside runnables posted to getHandler().
     */
    public Vector<EventRecord> pendingRecords = new Vector<>();
    public EventUploader sink = new EventUploader();

    public interface ActivityLifecycleListener {
        void onStarted(Activity act);

        void onStopped(Activity act);
    }

    public static Application getApplication() {
        return application;
    }

    public static String getInstanceId() {
        if (instanceId == null) {
            instanceId = EagleInit.Companion.getEagleAction();
        }
        return instanceId;
    }

    /**
     * Both the method and the inner block lock the class, so concurrent first calls end up sharing
     * one instance.
     */
    public static synchronized EagleManager getInstance() {
        EagleManager eagleManager;
        synchronized (EagleManager.class) {
            if (instance == null) {
                instance = new EagleManager();
            }
            eagleManager = instance;
        }
        return eagleManager;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getChannelName() {
        return channelName;
    }

    /**
     * Must run before any other method here has an effect; a null application keeps them all as
     * no-ops. A null instance id is stored as is, and getInstanceId will then fetch it again.
     */
    public static void init(Application newApplication, String newAppId, String newChannelName, String newInstanceId) {
        application = newApplication;
        appId = newAppId;
        channelName = newChannelName;
        instanceId = newInstanceId;
    }

    /**
     * Static accessors that the anonymous runnables below use to reach this instance's fields.
     */
    public static Vector pendingRecordsOf(EagleManager manager) {
        return manager.pendingRecords;
    }

    public static EventUploader uploaderOf(EagleManager manager) {
        return manager.sink;
    }
    public static ArrayList listenersOf(EagleManager manager) {
        return manager.listeners;
    }

    /**
     * The record is added later on the handler thread, where finishRecord can match it by
     * serialNum.
     */
    public void addRecord(final EventRecord record) {
        if (getApplication() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            public void run() {
                pendingRecordsOf(EagleManager.this).add(record);
            }
        });
    }

    public void addListener(ActivityLifecycleListener listener) {
        this.listeners.add(listener);
    }

    public void clearRecords() {
        if (getApplication() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            public void run() {
                pendingRecordsOf(EagleManager.this).clear();
            }
        });
    }

    /**
     * Walks every pending record on the handler thread: records started more than 10000 ms ago are
     * dropped, and a record whose serialNum equals a non-zero serialNum is completed and removed.
     * Example: a record with serialNum 7 started 400 ms ago, finished with serialNum 7, gets
     * endTime now, responseSize from the message body and span 400, and is uploaded as
     * MOBILE_SKY_INFO.
     */
    public void finishRecord(final SkyMessage skyMessage, final int serialNum) {
        if (getApplication() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            public void run() {
                // iterator.remove is used so that removing while walking the list does not throw
                // ConcurrentModificationException.
                Iterator<EventRecord> iterator = pendingRecordsOf(EagleManager.this).iterator();
                while (iterator.hasNext()) {
                    EventRecord record = iterator.next();
                    // The age check comes first, so a matching record older than 10 s is discarded
                    // without being uploaded.
                    if (System.currentTimeMillis() - record.startTime > 10000) {
                        iterator.remove();
                    } else if (serialNum != 0 && serialNum == record.serialNum) {
                        record.endTime = System.currentTimeMillis();
                        record.responseSize = skyMessage.getBodySize();
                        // A zero span, with start and end in the same millisecond, is not
                        // uploaded, but the record is still removed.
                        if (record.endTime - record.startTime > 0) {
                            uploaderOf(EagleManager.this).recordEvent("MOBILE_SKY_INFO", record.toParams());
                        }
                        iterator.remove();
                    }
                }
            }
        });
    }

    public Handler getHandler() {
        return ThreadHelper.getLoopHandler();
    }

    /**
     * Dropped silently when there is no application.
     */
    public void postDelayed(Runnable r, long delay) {
        if (getApplication() == null) {
            return;
        }
        getHandler().postDelayed(r, delay);
    }

    /**
     * Goes through the default EventChannel fan-out with no callback; recordEvent below goes
     * straight to the uploader sink instead.
     */
    public void postEvent(final String key, final Map map) {
        if (getApplication() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            public void run() {
                EventChannel.getDefaultChannel().postEvent(key, map, null);
            }
        });
    }

    public void recordEvent(final String key, final Map map) {
        if (getApplication() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            public void run() {
                uploaderOf(EagleManager.this).recordEvent(key, map);
            }
        });
    }

    public void registerLifecycleCallbacks() {
        if (getApplication() == null) {
            return;
        }
        // registerActivityLifecycleCallbacks exists only from API level 14.
        if (Build.VERSION.SDK_INT >= 14) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                public void onActivityDestroyed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                // Listeners are notified on the handler thread, not on the thread that delivered
                // the activity callback.
                public void onActivityStarted(final Activity act) {
                    EagleManager.this.getHandler().post(new Runnable() {
                        public void run() {
                            Iterator it = listenersOf(EagleManager.this).iterator();
                            while (it.hasNext()) {
                                ((ActivityLifecycleListener) it.next()).onStarted(act);
                            }
                        }
                    });
                }

                public void onActivityStopped(final Activity act) {
                    EagleManager.this.getHandler().post(new Runnable() {
                        public void run() {
                            Iterator it = listenersOf(EagleManager.this).iterator();
                            while (it.hasNext()) {
                                ((ActivityLifecycleListener) it.next()).onStopped(act);
                            }
                        }
                    });
                }
            });
        }
        // Runs at every SDK level once an application is set. Each call adds the sink again, and
        // on API 14+ also registers another set of lifecycle callbacks, so a second call doubles
        // the notifications.
        addListener(this.sink);
    }
}
