package com.selmetix.wfc.enterprise.login.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.wfc.enterprise.WFCPublicApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.crash.MainLoopTrap;
import app.login.res.IdRes;
import app.sky.site.SiteManager;
import app.sky.site.SkyServerManager;
import skyserver.SkyServer;

/** Password login on the login screen against the stand-in Sky server on localhost. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginWithWrongThenGoodPassword() throws Exception {
        server = new SkyServer(SkyServer.loadAccounts("stubs/skyserver/accounts.properties"));
        SkyServerBlock local = new SkyServerBlock();
        local.id = 1;
        local.ip = "127.0.0.1";
        local.port = server.start(0);
        local.setSiteFlag("sh");
        ((WFCPublicApplication) RuntimeEnvironment.getApplication()).initX5Environment(false);
        MainLoopTrap.drop();
        ShadowLooper.idleMainLooper();
        // the app points at the last connected server first: here the stand-in
        SiteManager.INSTANCE.clearCache();
        SkyServerManager.saveLastConnected(local);

        LoginActivityNative activity = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((CheckBox) activity.findViewById(IdRes.login_agreement_item_checkbox)).setChecked(true);

        login(activity, "wrong");
        assertFalse(SkyProcessor.isSessionReady());
        assertTrue(ShadowToast.getLatestToast() != null);
        assertFalse(activity.isFinishing());

        login(activity, "demo123");
        assertTrue(SkyProcessor.isSessionReady());
        assertTrue(activity.isFinishing());
    }

    private void login(LoginActivityNative activity, String password) throws InterruptedException {
        ((EditText) activity.findViewById(IdRes.login_pwd_account)).setText("demo");
        ((EditText) activity.findViewById(IdRes.login_pwd_pwd)).setText(password);
        activity.findViewById(IdRes.login_action).performClick();
        for (int i = 0; i < 50 && !SkyProcessor.isSessionReady(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
