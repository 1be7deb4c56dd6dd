package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.selmetix.init.config.SkyServerBlock;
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

import java.util.HashMap;
import java.util.Map;

import app.crash.MainLoopTrap;
import app.login.res.IdRes;
import app.sky.site.SiteManager;
import app.sky.site.SkyServerManager;
import skyserver.SkyServer;

/** Events recorded through EagleManager reach the Sky server as user actions (1010/850) once a batch is full. */
@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recordedEventsReachTheServer() throws Exception {
        server = new SkyServer(SkyServer.loadAccounts("stubs/skyserver/accounts.properties"));
        SkyServerBlock local = new SkyServerBlock();
        local.id = 1;
        local.ip = "127.0.0.1";
        local.port = server.start(0);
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

        // the uploader posts a batch of 20 through the default channel (SkyEventChannel)
        for (int i = 0; i < EventUploader.BATCH_SIZE; i++) {
            Map<String, String> params = new HashMap<>();
            params.put("page", "home");
            params.put("n", String.valueOf(i));
            EagleManager.getInstance().recordEvent("PAGE_VIEW", params);
        }
        for (int i = 0; i < 100 && server.userActions.size() < EventUploader.BATCH_SIZE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(EventUploader.BATCH_SIZE, server.userActions.stream()
                .filter(a -> "PAGE_VIEW".equals(a.get("key"))).count());
        Map<String, String> first = server.userActions.stream()
                .filter(a -> "PAGE_VIEW".equals(a.get("key"))).findFirst().get();
        assertEquals("demo", first.get("account"));
        assertEquals(EagleManager.getInstanceId(), first.get("action"));
        assertEquals("home", first.get("page"));
        assertEquals("android", first.get("os"));
    }
}
