package app.login.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import com.selmetix.share.WindShare;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.login.click.LoginToast;
import app.login.click.ToastListener;
import app.login.res.IdRes;
import app.login.res.ResIds;
import skyserver.LocalSky;
import skyserver.SkyServer;

/**
 * WeChat login, the way on the password page, through the share-SDK stand-in under the app's WeChat app id: a bound
 * WeChat user gets a token from the server and logs in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginFragmentTest {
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

        LoginActivityNative activity = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((CheckBox) activity.findViewById(IdRes.login_agreement_item_checkbox)).setChecked(true);

        // a server that knows the app under another WeChat app id refuses the app's
        String appId = server.accounts.getProperty("wechat.appid");
        server.accounts.setProperty("wechat.appid", "wx-other-app");
        tapWeChat(activity, toasts);
        assertEquals(Collections.singletonList("appId不正确"), toasts);
        assertFalse(SkyProcessor.isSessionReady());
        assertFalse(activity.isFinishing());

        server.accounts.setProperty("wechat.appid", appId);
        tapWeChat(activity, toasts);
        PhoneLoginFragmentTest.await(() -> SkyProcessor.isSessionReady() && activity.isFinishing());
        assertTrue(SkyProcessor.isSessionReady());
        assertTrue(activity.isFinishing());
    }

    /** The WeChat way in the password page's row of other ways. */
    private static void tapWeChat(LoginActivityNative activity, List<String> toasts) throws InterruptedException {
        PhoneLoginFragmentTest.tapWay(activity, ResIds.login_wx_login);
        PhoneLoginFragmentTest.await(() -> !toasts.isEmpty() || SkyProcessor.isSessionReady());
    }
}
