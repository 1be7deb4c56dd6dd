package app.login.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.EditText;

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

import app.login.res.IdRes;
import app.login.res.ResIds;
import skyserver.LocalSky;
import skyserver.SkyServer;

/** WeChat login of a WeChat user bound to no account: the bind-phone page logs in by SMS code and binds the WeChat user. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindFragmentTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unboundWeChatUserBindsPhone() throws Exception {
        server = LocalSky.start(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        WindShare.openId = "o-new-wechat-user";

        // the WeChat way on the password page
        LoginActivityNative activity = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((CheckBox) activity.findViewById(IdRes.login_agreement_item_checkbox)).setChecked(true);
        PhoneLoginFragmentTest.tapWay(activity, ResIds.login_wx_login);
        PhoneLoginFragmentTest.await(() -> PhoneLoginFragmentTest.page(activity) instanceof PhoneBindFragment);
        assertTrue(PhoneLoginFragmentTest.page(activity) instanceof PhoneBindFragment);

        ((EditText) activity.findViewById(IdRes.login_phone_account_edit)).setText("13800000001");
        String code = PhoneLoginFragmentTest.requestCode(activity, server, "13800000001");

        ((EditText) activity.findViewById(IdRes.login_phone_verifycode)).setText(code);
        activity.findViewById(IdRes.login_action).performClick();
        PhoneLoginFragmentTest.await(() -> activity.isFinishing());
        assertTrue(SkyProcessor.isSessionReady());
        assertTrue(activity.isFinishing());
        assertEquals("o-new-wechat-user", server.accounts.getProperty("user.demo.wechat"));
    }
}
