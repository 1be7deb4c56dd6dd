package app.crash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
