package app.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.wfc.enterprise.WFCPublicApplication;
import com.selmetix.wfc.enterprise.activity.DevHideSettingsActivity;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.crash.MainLoopTrap;
import app.login.res.IdRes;
import app.sky.site.SiteManager;
import app.sky.site.SkyServerManager;
import skyserver.SkyServer;

/** Logging out from a page of the app (the web bridge's logout) ends the Sky session and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginEntryTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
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

        LoginActivityNative login = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((CheckBox) login.findViewById(IdRes.login_agreement_item_checkbox)).setChecked(true);
        ((EditText) login.findViewById(IdRes.login_pwd_account)).setText("demo");
        ((EditText) login.findViewById(IdRes.login_pwd_pwd)).setText("demo123");
        login.findViewById(IdRes.login_action).performClick();
        for (int i = 0; i < 50 && !SkyProcessor.isSessionReady(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(SkyProcessor.isSessionReady());

        Activity page = Robolectric.buildActivity(DevHideSettingsActivity.class).setup().get();
        LoginEntry.INSTANCE.logoutToLogin();
        ShadowLooper.idleMainLooper();
        assertFalse(SkyProcessor.isSessionReady());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivityNative.class.getName(), next.getComponent().getClassName());
    }
}
