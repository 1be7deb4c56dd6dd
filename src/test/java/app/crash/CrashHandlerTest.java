package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Crash logs older than a week are deleted; a recent one keeps the directory for the crash zip. */
    @Test
    public void expiredCrashLogsAreRemoved() throws Exception {
        CrashHandler handler = CrashHandler.getInstance();
        long eightDays = 8L * 24 * 3600 * 1000;
        File old = dir.newFile("crash-" + handler.dateFormat.format(new Date(System.currentTimeMillis() - eightDays)) + ".log");
        File recent = dir.newFile("crash-" + handler.dateFormat.format(new Date()) + ".log");

        assertFalse(handler.removeExpiredLogs(dir.getRoot()));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    /** A thread dying of an uncaught exception reaches the installed handler, which writes a crash log. */
    @Test
    public void uncaughtCrashIsWrittenToTheCrashLog() throws Exception {
        MainLoopTrap.drop();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker died");
        });
        worker.start();
        worker.join();

        // its background task writes the log, then posts its exit step to the main looper (left unrun)
        File[] logs = null;
        for (int i = 0; i < 200 && (logs == null || logs.length == 0 || shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Thread.sleep(50);
            logs = new File(CrashHandler.getCrashDirPath()).listFiles((d, name) -> name.startsWith("crash-"));
        }
        assertEquals(1, logs.length);
        assertTrue(FileIOUtils.readFile2String(logs[0]).contains("IllegalStateException: worker died"));
    }
}
