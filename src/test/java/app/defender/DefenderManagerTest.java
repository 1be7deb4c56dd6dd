package app.defender;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.log.log2.WLog2;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.wfc.enterprise.WFCPublicApplication;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.crash.MainLoopTrap;
import app.login.res.IdRes;
import app.net.ServerListManager;
import app.sky.site.SiteManager;
import app.sky.site.SkyServerManager;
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
        ServerSocket cosmos = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        ServerListManager.getInstance().updateServer("Cosmos", "127.0.0.1:" + cosmos.getLocalPort());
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
        cosmos.close();
    }

    /** The password login on the login screen, against the stand-in Sky server. */
    private void loginToSky() throws Exception {
        sky = new SkyServer(SkyServer.loadAccounts("stubs/skyserver/accounts.properties"));
        SkyServerBlock local = new SkyServerBlock();
        local.id = 1;
        local.ip = "127.0.0.1";
        local.port = sky.start(0);
        local.setSiteFlag("sh");
        ((WFCPublicApplication) RuntimeEnvironment.getApplication()).initX5Environment(false);
        MainLoopTrap.drop();
        ShadowLooper.idleMainLooper();
        SiteManager.INSTANCE.clearCache();
        SkyServerManager.saveLastConnected(local);

        LoginActivityNative activity = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((CheckBox) activity.findViewById(IdRes.login_agreement_item_checkbox)).setChecked(true);
        ((EditText) activity.findViewById(IdRes.login_pwd_account)).setText("demo");
        ((EditText) activity.findViewById(IdRes.login_pwd_pwd)).setText("demo123");
        activity.findViewById(IdRes.login_action).performClick();
        for (int i = 0; i < 50 && !SkyProcessor.isSessionReady(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(SkyProcessor.isSessionReady());
    }
}
