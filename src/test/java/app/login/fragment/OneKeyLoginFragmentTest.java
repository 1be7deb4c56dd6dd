package app.login.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.geetest.onelogin.OneLoginHelper;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.login.res.IdRes;
import app.login.res.LoginApi;
import login.page.LoginParams;
import skyserver.LocalSky;
import skyserver.SkyServer;

/** Carrier one-key login through the Geetest stand-in: the server checks the token and logs the number's account in. */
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
        // the integrator's Geetest app id, set through the login module's config
        LoginApi.INSTANCE.changeLoginSupportConfig(c -> c.getOneKeyLoginConfig().setAppId("gt-onelogin-demo"));

        // no SIM number: the carrier can't tell it, the screen falls back to its default (password) page
        LoginActivityNative first = open();
        assertTrue(first.getSupportFragmentManager().findFragmentById(IdRes.login_frag_container) instanceof PasswordLoginFragment);
        assertFalse(SkyProcessor.isSessionReady());

        OneLoginHelper.simNumber = "13800000001";
        Thread.sleep(600);   // past OneKeyLogin's rapid-call guard
        LoginActivityNative activity = open();
        PhoneLoginFragmentTest.await(() -> SkyProcessor.isSessionReady() && activity.isFinishing());
        assertTrue(SkyProcessor.isSessionReady());
        assertTrue(activity.isFinishing());
    }

    /** The login screen opened on its one-key page (page 2). */
    private LoginActivityNative open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivityNative.class)
                .putExtras(new LoginParams().setFragmentType(2).getBundle());
        LoginActivityNative activity = Robolectric.buildActivity(LoginActivityNative.class, intent).setup().get();
        PhoneLoginFragmentTest.await(() -> false);
        return activity;
    }
}
