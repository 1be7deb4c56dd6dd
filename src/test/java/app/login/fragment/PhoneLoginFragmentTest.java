package app.login.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selmetix.login.ui.verify.WebViewJavascriptInterface;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.login.res.IdRes;
import app.login.res.ResIds;
import httpserver.HttpStandIn;
import skyserver.LocalSky;
import skyserver.SkyServer;

/** SMS-code login, reached from the password page's row of ways, against the stand-in Sky server: the server issues the code, a wrong code is refused. */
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

        // the login screen as the app opens it (its password page), then the SMS-code way in its row of other ways
        LoginActivityNative activity = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        ShadowLooper.idleMainLooper();
        tapWay(activity, ResIds.login_verify_code_type);
        assertTrue(page(activity) instanceof PhoneLoginFragment);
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
     * Taps "send code" for the phone on the page and plays the captcha page the verify dialog loads (the app's
     * setting): as its script does, a pass asks the captcha server (the stand-in, here on a free port) for a token and
     * hands it to the page's JavaScript interface. Returns the code the Sky server then issued to the phone.
     */
    public static String requestCode(FragmentActivity activity, SkyServer server, String phone) throws Exception {
        HttpStandIn captcha = new HttpStandIn(new File("stubs/httpserver/site"));
        String base = "http://127.0.0.1:" + captcha.start(0);
        server.accounts.setProperty("captcha.check", base + "/captcha/check");
        try {
            activity.findViewById(IdRes.login_phone_send_verifycode).performClick();
            ShadowLooper.idleMainLooper();
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog");
            WebView page = (WebView) ((ViewGroup) dialog.requireView()).getChildAt(0);
            URL pageUrl = new URL(shadowOf(page).getLastLoadedUrl());
            assertEquals("/captcha/index.html", pageUrl.getPath());
            String token;
            try (InputStream in = new URL(new URL(base + pageUrl.getPath()), "pass").openStream()) {
                token = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            ((WebViewJavascriptInterface) shadowOf(page).getJavascriptInterface("android")).onMachineCheckPass(token);
            ShadowLooper.idleMainLooper();
            await(() -> server.codeFor(phone) != null);
        } finally {
            captcha.stop();
        }
        String code = server.codeFor(phone);
        assertNotNull(code);
        return code;
    }

    /** Taps the way of that name in the login page's row of other ways (the login module's config as the app set it). */
    public static void tapWay(FragmentActivity activity, int nameId) throws InterruptedException {
        ViewGroup row = activity.findViewById(IdRes.login_others_parent);
        String name = activity.getString(nameId);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView label = row.getChildAt(i).findViewById(IdRes.login_other_name);
            if (name.equals(label.getText().toString())) {
                row.getChildAt(i).performClick();
                await(() -> false);
                return;
            }
        }
        fail("no way named " + name);
    }

    static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(IdRes.login_frag_container);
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
