package app.login.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.geetest.onelogin.OneLoginHelper;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.login.res.ResIds;
import skyserver.LocalSky;
import skyserver.SkyServer;

/**
 * Carrier one-key login, the way on the password page, through the Geetest stand-in under the app's Geetest app id:
 * the server checks the token and logs the number's account in.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginFragmentTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noSimFallsBackThenTokenLogsIn() throws Exception {
        server = LocalSky.start(true);
        LoginActivityNative activity = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        ShadowLooper.idleMainLooper();

        // no SIM number: the carrier can't tell it; the user is told and stays on the password page
        ShadowToast.reset();
        PhoneLoginFragmentTest.tapWay(activity, ResIds.current_phone_number_login);
        PhoneLoginFragmentTest.await(() -> false);
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(PhoneLoginFragmentTest.page(activity) instanceof PasswordLoginFragment);
        assertFalse(SkyProcessor.isSessionReady());

        OneLoginHelper.simNumber = "13800000001";
        Thread.sleep(600);   // past OneKeyLogin's rapid-call guard
        PhoneLoginFragmentTest.tapWay(activity, ResIds.current_phone_number_login);
        PhoneLoginFragmentTest.await(() -> SkyProcessor.isSessionReady() && activity.isFinishing());
        assertTrue(SkyProcessor.isSessionReady());
        assertTrue(activity.isFinishing());
    }
}
