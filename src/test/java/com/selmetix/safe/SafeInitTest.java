package com.selmetix.safe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.MessageQueue;

import com.selmetix.wfc.enterprise.WFCPublicApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import app.crash.MainLoopTrap;
import app.task.UploadTask;
import app.util.ThreadHelper;

/** SafeInit (a manifest initializer): leaving the app schedules the anti-hijack check; coming back or the Home key cancels it. */
@RunWith(RobolectricTestRunner.class)
public class SafeInitTest {

    @Test
    public void backgroundSchedulesCheckForegroundAndHomeKeyCancelIt() throws Exception {
        WFCPublicApplication app = (WFCPublicApplication) RuntimeEnvironment.getApplication();
        app.initX5Environment(false);
        MainLoopTrap.drop();
        ShadowLooper.idleMainLooper();

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();
        assertTrue(checkScheduled());
        screen.start().resume();
        assertFalse(checkScheduled());

        // the Home key: the user left on purpose, no check
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        screen.pause().stop();
        assertFalse(checkScheduled());
    }

    /** Whether an UploadTask waits on the app's loop thread. */
    private static boolean checkScheduled() throws Exception {
        MessageQueue queue = ThreadHelper.getLoopLooper().getQueue();
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        head.setAccessible(true);
        Field next = Message.class.getDeclaredField("next");
        next.setAccessible(true);
        synchronized (queue) {
            for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                if (m.getCallback() instanceof UploadTask) return true;
            }
        }
        return false;
    }
}
