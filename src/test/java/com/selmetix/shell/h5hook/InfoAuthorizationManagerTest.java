package com.selmetix.shell.h5hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.selmetix.sky.SkyProcessor;
import com.selmetix.util.LiteCache;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.login.res.IdRes;
import skyserver.LocalSky;
import skyserver.SkyServer;

/** After a Sky login the shell asks the server which H5 addresses need a product authorization (1031/2618). */
@RunWith(RobolectricTestRunner.class)
public class InfoAuthorizationManagerTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginFetchesTheAddressesThatNeedAuthorization() throws Exception {
        server = LocalSky.start(true);

        LoginActivityNative activity = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((CheckBox) activity.findViewById(IdRes.login_agreement_item_checkbox)).setChecked(true);
        ((EditText) activity.findViewById(IdRes.login_pwd_account)).setText("demo");
        ((EditText) activity.findViewById(IdRes.login_pwd_pwd)).setText("demo123");
        activity.findViewById(IdRes.login_action).performClick();
        for (int i = 0; i < 100 && LiteCache.INSTANCE.getCache("URL_AUTH_CODE") == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(SkyProcessor.isSessionReady());
        String saved = LiteCache.INSTANCE.getCache("URL_AUTH_CODE");
        assertNotNull(saved);
        assertTrue(saved.contains("/gel/vip/"));

        // an address on the list that the user holds no authorization for is stopped and handed to the listener
        InfoAuthorizationManager manager = new InfoAuthorizationManager();
        QueryResult[] hit = new QueryResult[1];
        manager.setAuthListener(result -> hit[0] = result);
        assertTrue(manager.interceptor("http://127.0.0.1/gel/vip/index.html"));
        assertEquals(Integer.valueOf(7001), hit[0].getPrdAuthId());
        assertFalse(manager.interceptor("http://127.0.0.1/gel/free/index.html"));
    }
}
