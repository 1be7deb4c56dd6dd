package app.login.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.selmetix.sky.SkyProcessor;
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

/** Password login from a device the server doesn't know: the device-check page verifies it by SMS code, then the login completes. */
@RunWith(RobolectricTestRunner.class)
public class CheckDeviceFragmentTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unknownDeviceVerifiedByCode() throws Exception {
        server = LocalSky.start(true);

        LoginActivityNative activity = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((CheckBox) activity.findViewById(IdRes.login_agreement_item_checkbox)).setChecked(true);
        ((EditText) activity.findViewById(IdRes.login_pwd_account)).setText("alice");
        ((EditText) activity.findViewById(IdRes.login_pwd_pwd)).setText("wonderland");
        activity.findViewById(IdRes.login_action).performClick();
        PhoneLoginFragmentTest.await(() -> page(activity) instanceof CheckDeviceFragment);
        assertTrue(page(activity) instanceof CheckDeviceFragment);
        assertFalse(SkyProcessor.isSessionReady());
        // the phone comes from the server's answer
        assertEquals("13900000002", ((EditText) activity.findViewById(IdRes.login_phone_account_edit)).getText().toString());

        String code = PhoneLoginFragmentTest.requestCode(activity, server, "13900000002");

        verify(activity, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        assertTrue(page(activity) instanceof CheckDeviceFragment);
        assertFalse(SkyProcessor.isSessionReady());

        verify(activity, code);
        assertTrue(SkyProcessor.isSessionReady());
        assertTrue(activity.isFinishing());
        assertFalse(server.accounts.getProperty("user.alice.devices").isEmpty());
    }

    private static Object page(LoginActivityNative activity) {
        return activity.getSupportFragmentManager().findFragmentById(IdRes.login_frag_container);
    }

    private static void verify(LoginActivityNative activity, String code) throws InterruptedException {
        ((EditText) activity.findViewById(IdRes.login_phone_verifycode)).setText(code);
        Thread.sleep(3100);   // past the action button's double-click filter
        activity.findViewById(IdRes.login_action).performClick();
        PhoneLoginFragmentTest.await(() -> SkyProcessor.isSessionReady());
    }
}
