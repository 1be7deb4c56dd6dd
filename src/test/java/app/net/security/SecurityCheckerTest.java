package app.net.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmetix.sky.account.data.DataSecurityResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import skyserver.LocalSky;
import skyserver.SkyServer;

/** After a login the app asks the risk module's access (2909/19562, started by AccountInit) and keeps the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCheckerTest {
    private SkyServer sky;

    @After
    public void tearDown() {
        sky.stop();
    }

    @Test
    public void riskModuleAccessIsAskedAfterLogin() throws Exception {
        sky = LocalSky.start(true);
        LocalSky.passwordLogin();

        for (int i = 0; i < 100 && !SecurityChecker.INSTANCE.getResponseCache().containsKey("risk"); i++) {
            // the checks go out a moment after the login, on the main looper
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        DataSecurityResponse risk = SecurityChecker.INSTANCE.getResponseCache().get("risk");
        assertEquals(1, risk.retCode);
        assertTrue(risk.getDetailInfo().IsAllowed);
        assertEquals(1, risk.getDetailInfo().SceneType);
    }
}
