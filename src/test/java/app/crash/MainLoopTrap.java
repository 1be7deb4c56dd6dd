package app.crash;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Field;

/**
 * For tests that idle the main looper of a started app: CrashHandler posts a CrashRunner that
 * re-enters Looper.loop() for ever, which under Robolectric never returns. Call {@link #drop()}
 * after the Application is created and before idling; the handler itself stays installed.
 */
public final class MainLoopTrap {

    private MainLoopTrap() {
    }

    public static void drop() {
        try {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            Field head = MessageQueue.class.getDeclaredField("mMessages");
            head.setAccessible(true);
            Field next = Message.class.getDeclaredField("next");
            next.setAccessible(true);
            for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                if (m.getCallback() instanceof CrashRunner) {
                    m.getTarget().removeCallbacks(m.getCallback());
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
