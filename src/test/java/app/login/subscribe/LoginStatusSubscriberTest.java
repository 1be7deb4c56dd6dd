package app.login.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.api.protocol.request.AlgorithmNegoRequest;
import com.selmetix.sky.api.protocol.request.LoginRequest;
import com.selmetix.sky.api.protocol.response.AlgorithmNegoResponse;
import com.selmetix.sky.api.protocol.response.LoginResponse;
import com.selmetix.sky.utils.DesUtils;
import com.selmetix.wfc.enterprise.activity.DevHideSettingsActivity;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sky.client.SkyClient;
import skyserver.LocalSky;
import skyserver.SkyServer;

/** The same account logging in elsewhere: the server's push to the login-status subscriber sends the app back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginStatusSubscriberTest {
    private SkyServer server;
    private SkyClient otherDevice;

    @After
    public void tearDown() {
        if (otherDevice != null) otherDevice.shutdown();
        server.stop();
    }

    @Test
    public void loginElsewhereKicksThisSessionOut() throws Exception {
        server = LocalSky.start(true);

        LoginActivityNative login = LocalSky.passwordLogin();
        Activity host = Robolectric.buildActivity(DevHideSettingsActivity.class).setup().get();
        // the subscriber signs up for the login-status push a few seconds after the login
        for (int i = 0; i < 150 && server.links.stream().allMatch(l -> l.statusSubscriptions.isEmpty()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        // another device logs in with the same account
        otherDevice = new SkyClient("OTHER");
        otherDevice.host = "127.0.0.1";
        otherDevice.port = server.serverSocket.getLocalPort();
        assertEquals(0, otherDevice.connectToServer());
        SkyMessage ret = otherDevice.sendSyncMessage(new AlgorithmNegoRequest(), 3000, false);
        AlgorithmNegoResponse nego = new AlgorithmNegoResponse();
        nego.unSerialize(ret.getSerializedData(), ret.getLength());
        otherDevice.setCrypto(new DesUtils(nego.getKey(nego.getEncode() >> 1)), nego.getEncode());
        LoginRequest request = new LoginRequest();
        request.setLoginName("demo");
        request.setPasswordMD5(SkyServer.md5Base64("demo123"));
        ret = otherDevice.sendSyncMessage(request, 3000, true);
        LoginResponse response = new LoginResponse();
        response.unSerialize(ret.getSerializedData(), ret.getLength());
        assertEquals(0, response.getLoginStatus());

        // the subscriber hands the kick-out to the main thread after 100 ms
        for (int i = 0; i < 50 && shadowOf(host).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivityNative.class.getName(), next.getComponent().getClassName());
        assertFalse(SkyProcessor.isSessionReady());
    }
}
