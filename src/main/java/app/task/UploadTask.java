/*
 * A Runnable that returns early when ActivityStack holds no activities and otherwise queries the
 * keyguard state; any exception is printed.
 */
package app.task;

import app.bridge.AppContext;
import app.startup.ActivityStack;

public class UploadTask implements Runnable {

    @Override
    public void run() {
        try {
            ActivityStack activityStack = ActivityStack.getInstance();
            int activitySize = activityStack.size();
            if (activitySize <= 0) {
                return;
            }
            KeyguardHelper.isKeyguardLocked(AppContext.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
