package app.diag2;

import android.app.Activity;

import app.log.LogHelper;
import app.startup.ActivityLifecycleCallbacks;

/**
 * In debug, checks the environment each time a screen comes to the front and logs what it finds.
 */
public final class EnvironmentChecker {
    private static final ActivityLifecycleCallbacks listener = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            SafeResult result = EnvironmentReporter.getReport(false, Thread.currentThread().getStackTrace());
            if (result.proxyDetected || result.hookDetected) {
                LogHelper.debug("EnvironmentChecker", activity.getClass().getSimpleName() + result.getStatisticInfo());
            }
        }
    };

    private EnvironmentChecker() {
    }

    public static ActivityLifecycleCallbacks getActivityListener() {
        return listener;
    }
}
