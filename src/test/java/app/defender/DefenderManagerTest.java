package app.defender;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selmetix.log.log2.WLog2;
import com.selmetix.sky.SkyProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import skyserver.LocalSky;
import skyserver.SkyServer;

/**
 * The defender start the app sets up at start: once Cosmos connects after the Sky login it prepares its
 * directories and starts the native defender; that library is missing here, so HTTP headers stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class DefenderManagerTest {
    private SkyServer sky;

    @After
    public void tearDown() {
        sky.stop();
    }

    @Test
    public void startsAfterCosmosAndLeavesHeadersWithoutItsLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loginToSky();

        File today = WLog2.getTodayDir(app);
        File logDir = new File(today.exists() ? today : app.getFilesDir(), "defender_clog");
        for (int i = 0; i < 100 && !logDir.exists(); i++) {
            // the app's clock stands still under Robolectric: move it on for Cosmos' connect
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(logDir.exists());

        Map<String, String> headers = new HashMap<>();
        headers.put("wind.sessionid", SkyProcessor.getInstance().getSessionId());
        assertSame(headers, DefenderManager.INSTANCE.processHeaders(headers, "http://127.0.0.1/"));
    }

    /** The password login on the login screen, against the stand-in Sky server. */
    private void loginToSky() throws Exception {
        sky = LocalSky.start(true);

        LocalSky.passwordLogin();
    }
}
