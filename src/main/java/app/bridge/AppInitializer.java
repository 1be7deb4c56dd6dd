package app.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Holds the Application from the first moment the app starts (attachBaseContext) and sets up the
 * app-wide utilities on it.
 */
public final class AppInitializer {

    public static Application application;

    public static void init(Application app) {
        if (app == null || application == app) {
            return;
        }
        application = app;
        AppContext.application = app;
        Utils.init(app);
    }

    public static void initialize(Context context) {
        init((Application) context.getApplicationContext());
    }

    public static Application getApp() {
        if (application != null) {
            return application;
        }
        return Utils.getApp();
    }

    public static Context getContext() {
        return getApp();
    }

    public static Context getAppContext() {
        return getApp().getApplicationContext();
    }

    /**
     * App goes to foreground / background.
     */
    public interface AppStatusListener extends Utils.OnAppStatusChangedListener {
    }

    /**
     * Activity lifecycle events as ActivityStack dispatches them.
     */
    public abstract static class ActivityCallback {
        public void onCreated(Activity activity) {
        }

        public void onStarted(Activity activity) {
        }

        public void onResume(Activity activity) {
        }

        public void onPaused(Activity activity) {
        }

        public void onStopped(Activity activity) {
        }

        public void onDestroyed(Activity activity) {
        }
    }
}
