package app.login.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.selmetix.share.WindShare;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.login.click.LoginToast;
import app.login.click.ToastListener;
import app.login.res.LoginApi;
import login.page.LoginParams;
import skyserver.LocalSky;
import skyserver.SkyServer;

/** WeChat login (page 20) through the share-SDK stand-in: a bound WeChat user gets a token from the server and logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginFragment2Test {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongAppIdRefusedThenBoundUserLogsIn() throws Exception {
        server = LocalSky.start(true);
        // WeChat on the device, its user signed in
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        WindShare.openId = "o-demo-wechat";

        List<String> toasts = new ArrayList<>();
        LoginToast.INSTANCE.setListener(new ToastListener() {
            @Override
            public void showText(String text) {
                toasts.add(text);
            }

            @Override
            public void showResId(int strId) {
            }
        });

        LoginApi.INSTANCE.changeLoginSupportConfig(c -> c.getWxConfig().setAppId("wx-other-app"));
        LoginActivityNative refused = open(toasts);
        assertEquals(Collections.singletonList("appId不正确"), toasts);
        assertFalse(SkyProcessor.isSessionReady());
        assertFalse(refused.isFinishing());

        LoginApi.INSTANCE.changeLoginSupportConfig(c -> c.getWxConfig().setAppId("wx-demo-app"));
        LoginActivityNative activity = open(toasts);
        PhoneLoginFragmentTest.await(() -> SkyProcessor.isSessionReady() && activity.isFinishing());
        assertTrue(SkyProcessor.isSessionReady());
        assertTrue(activity.isFinishing());
    }

    private LoginActivityNative open(List<String> toasts) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivityNative.class)
                .putExtras(new LoginParams().setFragmentType(20).getBundle());
        LoginActivityNative activity = Robolectric.buildActivity(LoginActivityNative.class, intent).setup().get();
        PhoneLoginFragmentTest.await(() -> !toasts.isEmpty() || SkyProcessor.isSessionReady());
        return activity;
    }
}
