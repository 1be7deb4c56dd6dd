package com.selmetix.wfc.enterprise.login.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.selmetix.sky.SkyProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.login.res.IdRes;
import skyserver.LocalSky;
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
        server = LocalSky.start(true);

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
