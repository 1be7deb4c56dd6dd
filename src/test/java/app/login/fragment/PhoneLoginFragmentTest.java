package app.login.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.selmetix.login.ui.verify.WebViewJavascriptInterface;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.login.res.IdRes;
import login.page.LoginParams;
import skyserver.LocalSky;
import skyserver.SkyServer;

/** SMS-code login on its page against the stand-in Sky server: the server issues the code, a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginFragmentTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendCodeThenLoginWithWrongAndRightCode() throws Exception {
        server = LocalSky.start(true);

        // the login screen opened on its SMS-code page (page 1), as LoginEntry opens it with login params
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivityNative.class)
                .putExtras(new LoginParams().setFragmentType(1).getBundle());
        LoginActivityNative activity = Robolectric.buildActivity(LoginActivityNative.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((CheckBox) activity.findViewById(IdRes.login_agreement_item_checkbox)).setChecked(true);
        ((EditText) activity.findViewById(IdRes.login_phone_account_edit)).setText("13800000001");

        String code = requestCode(activity, server, "13800000001");

        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        login(activity, wrong);
        assertFalse(SkyProcessor.isSessionReady());
        assertTrue(ShadowToast.getLatestToast() != null);
        assertFalse(activity.isFinishing());

        login(activity, code);
        assertTrue(SkyProcessor.isSessionReady());
        assertTrue(activity.isFinishing());
    }

    /**
     * Taps "send code" for the phone on the page, plays the captcha page in the verify dialog (it reports a pass
     * through the page's JavaScript interface), and returns the code the server issued to the phone.
     */
    public static String requestCode(FragmentActivity activity, SkyServer server, String phone) throws InterruptedException {
        activity.findViewById(IdRes.login_phone_send_verifycode).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog");
        WebView page = (WebView) ((ViewGroup) dialog.requireView()).getChildAt(0);
        ((WebViewJavascriptInterface) shadowOf(page).getJavascriptInterface("android")).onMachineCheckPass("captcha-pass");
        ShadowLooper.idleMainLooper();
        await(() -> server.codeFor(phone) != null);
        String code = server.codeFor(phone);
        assertNotNull(code);
        return code;
    }

    private void login(LoginActivityNative activity, String code) throws InterruptedException {
        ((EditText) activity.findViewById(IdRes.login_phone_verifycode)).setText(code);
        ShadowToast.reset();
        Thread.sleep(3100);   // past the button's double-click filter
        activity.findViewById(IdRes.login_action).performClick();
        await(() -> SkyProcessor.isSessionReady() || ShadowToast.getLatestToast() != null);
    }

    /** Lets the app work (its threads in real time, the main looper 100 ms a step) until done, and a little more. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
