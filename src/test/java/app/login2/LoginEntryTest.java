package app.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selmetix.shell.h5hook.H5HookJavascriptInterface;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.SkyProcessor.LoginState;
import com.selmetix.wfc.enterprise.activity.DevHideSettingsActivity;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import skyserver.LocalSky;
import skyserver.SkyServer;

/**
 * Logging out from a page of the app (the web bridge's logout) ends the Sky session, which the pages' request headers
 * no longer carry, and opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginEntryTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        server = LocalSky.start(true);

        LocalSky.passwordLogin();
        // a page's requests carry the session in their headers (the "ajaxHook" bridge)
        String session = SkyProcessor.getInstance().getSessionId();
        H5HookJavascriptInterface hook = new H5HookJavascriptInterface();
        assertTrue(hook.getHttpsHeaders("http://127.0.0.1:9080/web/app/").contains(session));

        Activity page = Robolectric.buildActivity(DevHideSettingsActivity.class).setup().get();
        LoginEntry.INSTANCE.logoutToLogin();
        ShadowLooper.idleMainLooper();
        assertFalse(SkyProcessor.isSessionReady());
        // nor is the old user reported as logged in
        assertEquals(LoginState.LOGIN_STATE_NONE, SkyProcessor.getLoginState());
        assertFalse(hook.getHttpsHeaders("http://127.0.0.1:9080/web/app/").contains(session));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivityNative.class.getName(), next.getComponent().getClassName());
    }
}
