package app.startup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.bridge.AppInitializer;

/**
 * The app's open activities, oldest first, kept from the Application's lifecycle callbacks.
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private static final LinkedList<Activity> activities = new LinkedList<>();

    private static final List<AppInitializer.ActivityCallback> callbacks = new ArrayList<>();

    private static boolean registered = false;

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public static ActivityStack current() {
        return INSTANCE;
    }

    public static synchronized void init() {
        if (registered) {
            return;
        }
        registered = true;
        AppInitializer.getApp().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    activities.remove(activity);
                    activities.addLast(activity);
                }
                for (AppInitializer.ActivityCallback callback : callbackList()) {
                    callback.onCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                for (AppInitializer.ActivityCallback callback : callbackList()) {
                    callback.onStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                    activities.addLast(activity);
                }
                for (AppInitializer.ActivityCallback callback : callbackList()) {
                    callback.onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (AppInitializer.ActivityCallback callback : callbackList()) {
                    callback.onPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (AppInitializer.ActivityCallback callback : callbackList()) {
                    callback.onStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
                for (AppInitializer.ActivityCallback callback : callbackList()) {
                    callback.onDestroyed(activity);
                }
            }
        });
    }

    private static List<AppInitializer.ActivityCallback> callbackList() {
        synchronized (callbacks) {
            return new ArrayList<>(callbacks);
        }
    }

    public static void addCallback(AppInitializer.ActivityCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public static Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.getLast();
        }
    }

    public static Activity currentActivity() {
        return getTopActivity();
    }

    public static List<Activity> getActivityList() {
        synchronized (activities) {
            return new ArrayList<>(activities);
        }
    }

    /**
     * Starts from the top activity, or from the Application as a new task when none is open.
     */
    public static void startActivity(Intent intent) {
        Activity top = getTopActivity();
        if (top != null) {
            top.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppInitializer.getApp().startActivity(intent);
        }
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    public ContextWrapper topContext() {
        return getTopActivity();
    }

    public int size() {
        synchronized (activities) {
            return activities.size();
        }
    }

    /**
     * Recreates the open activities so that they show the state after a new login.
     */
    public void refresh() {
        for (Activity activity : getActivityList()) {
            if (!activity.isFinishing()) {
                activity.recreate();
            }
        }
    }

    /**
     * Closes every activity above the first one.
     */
    public void jumpToRoot(Context context) {
        List<Activity> list = getActivityList();
        for (int i = list.size() - 1; i > 0; i--) {
            list.get(i).finish();
        }
    }

    /**
     * Closes all activities and starts the app again from its launcher activity.
     */
    public void relogin() {
        Application app = AppInitializer.getApp();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        for (Activity activity : getActivityList()) {
            activity.finish();
        }
        app.startActivity(intent);
    }
}
