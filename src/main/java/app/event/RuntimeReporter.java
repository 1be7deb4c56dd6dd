/*
 * Reports runtime info when an activity starts, at most once per hour and only while a user id is
 * set. The last report time is kept in a static field and persisted under eagleC_runtime_time.
 */
package app.event;

import android.app.Activity;
import android.text.TextUtils;

import app.util.SpUtil;

public class RuntimeReporter implements EagleManager.ActivityLifecycleListener {
    public static long lastReportTime;
    public final long getSavedRuntime() {
        return SpUtil.getDefault().getLong("eagleC_runtime_time", 100);
    }
    public final void saveRuntime(long lastTime) {
        try {
            SpUtil.getDefault().putLong("eagleC_runtime_time", lastTime);
        } catch (Exception e) {
        }
    }

    public void onStarted(Activity act) {
        try {
            // On first use the time is loaded from storage; when nothing is stored, the default of
            // 100 is far enough in the past for the hour check to pass.
            if (lastReportTime == 0) {
                lastReportTime = getSavedRuntime();
            }

            // The gap must exceed 3600000 ms: a report 3,600,001 ms ago triggers a new one, while
            // exactly 3,600,000 ms does not.
            if (!TextUtils.isEmpty(EagleUtils.getUserId()) && System.currentTimeMillis() - lastReportTime > 3600000) {
                EagleUtils.recordRuntimeInfo();

                lastReportTime = System.currentTimeMillis();
                saveRuntime(lastReportTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onStopped(Activity act) {
    }
}
