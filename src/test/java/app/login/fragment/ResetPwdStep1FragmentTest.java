package app.login.fragment;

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

import androidx.fragment.app.Fragment;

import app.login.res.IdRes;
import skyserver.LocalSky;
import skyserver.SkyServer;

/**
 * Reset password from the password page's "forgot" link: the account is found and a code sent (step 1), the code
 * checked (a wrong one refused), the new password set under the app's rules (step 2); then the new password logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdStep1FragmentTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resetInThreeStepsThenLogInWithNewPassword() throws Exception {
        server = LocalSky.start(true);
        LoginActivityNative activity = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(IdRes.login_pwd_forget).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(activity) instanceof ResetPwdStep1Fragment);

        ((EditText) activity.findViewById(IdRes.login_phone_account_edit)).setText("13800000001");
        String code = PhoneLoginFragmentTest.requestCode(activity, server, "13800000001");

        act(activity, IdRes.login_phone_verifycode, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        assertTrue(page(activity) instanceof ResetPwdStep1Fragment);
        act(activity, IdRes.login_phone_verifycode, code);
        assertTrue(page(activity) instanceof ResetPwdStep2Fragment);

        // the app's password rules: letters and digits
        ((EditText) activity.findViewById(IdRes.login_reset_pwd_new1)).setText("newpassword");
        act(activity, IdRes.login_reset_pwd_new2, "newpassword");
        assertTrue(page(activity) instanceof ResetPwdStep2Fragment);
        ((EditText) activity.findViewById(IdRes.login_reset_pwd_new1)).setText("newpass2026");
        act(activity, IdRes.login_reset_pwd_new2, "newpass2026");
        assertTrue(page(activity) instanceof PasswordLoginFragment);

        ((CheckBox) activity.findViewById(IdRes.login_agreement_item_checkbox)).setChecked(true);
        ((EditText) activity.findViewById(IdRes.login_pwd_account)).setText("demo");
        act(activity, IdRes.login_pwd_pwd, "demo123");
        assertFalse(SkyProcessor.isSessionReady());
        act(activity, IdRes.login_pwd_pwd, "newpass2026");
        assertTrue(SkyProcessor.isSessionReady());
        assertTrue(activity.isFinishing());
    }

    private static Fragment page(LoginActivityNative activity) {
        return activity.getSupportFragmentManager().findFragmentById(IdRes.login_frag_container);
    }

    /** Types into the field and taps the page's action button (after its 3 s double-click filter). */
    private static void act(LoginActivityNative activity, int field, String text) throws InterruptedException {
        ((EditText) activity.findViewById(field)).setText(text);
        Thread.sleep(3100);
        Fragment before = page(activity);
        activity.findViewById(IdRes.login_action).performClick();
        PhoneLoginFragmentTest.await(() -> page(activity) != before || SkyProcessor.isSessionReady());
    }
}
