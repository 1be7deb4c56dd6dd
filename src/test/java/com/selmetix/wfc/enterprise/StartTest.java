package com.selmetix.wfc.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selmetix.wfc.enterprise.activity.MainActivity;
import com.selmetix.wfc.enterprise.activity.SplashActivity;
import com.selmetix.wfc.enterprise.jsinterface.WFCJavaScriptBridge;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;
import com.selmetix.sky.SkyProcessor;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import app.login.res.IdRes;
import app.web.WebFragment2;
import skyserver.LocalSky;
import skyserver.SkyServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startWalksFromAgreementThroughLoginToHome() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WFCPublicApplication);
        app.crash.MainLoopTrap.drop();
        // the stand-in Sky server on this machine, where the app looks first (its last connected server)
        server = LocalSky.start(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertNotNull(agreement);
        show("SplashActivity, agreement dialog", agreement.getWindow().getDecorView(), "");
        agreement.findViewById(app.login.res.IdRes.agree).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((WFCPublicApplication) RuntimeEnvironment.getApplication()).x5InitStarted);

        // the home: its first tab shows at once, the others when chosen
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationView tabs = main.findViewById(app.login.res.ResIds.bottom_navigation);
        tabs.setSelectedItemId(com.selmetix.enterprise.R.id.home_tab3);
        ShadowLooper.idleMainLooper();
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        show("MainActivity, tab 3", main.getWindow().getDecorView(), "");

        // the tab's page asks for a login through its "shellObj" bridge, as its script does
        WebFragment2 tab = (WebFragment2) main.getSupportFragmentManager().getFragments().get(1);
        android.webkit.WebView page = (android.webkit.WebView) tab.webView.getView();
        WFCJavaScriptBridge shellObj = (WFCJavaScriptBridge) shadowOf(page).getJavascriptInterface("shellObj");
        shellObj.login();
        ShadowLooper.idleMainLooper();
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivityNative.class.getName(), toLogin.getComponent().getClassName());

        LoginActivityNative login = Robolectric.buildActivity(LoginActivityNative.class, toLogin).setup().get();
        ShadowLooper.idleMainLooper();
        show("LoginActivityNative", login.getWindow().getDecorView(), "");
        ((CheckBox) login.findViewById(IdRes.login_agreement_item_checkbox)).setChecked(true);
        ((EditText) login.findViewById(IdRes.login_pwd_account)).setText("demo");
        ((EditText) login.findViewById(IdRes.login_pwd_pwd)).setText("demo123");
        login.findViewById(IdRes.login_action).performClick();
        for (int i = 0; i < 50 && !(login.isFinishing() && shadowOf(page).getLastEvaluatedJavascript() != null); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(SkyProcessor.isSessionReady());
        assertTrue(login.isFinishing());

        // back home, the page reloads for the logged-in user and reads its session through the bridge
        assertEquals("javascript:eventCenter.webViewReload()", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(SkyProcessor.getInstance().getSessionId(), shellObj.readUserData("token"));
        show("MainActivity, logged in", main.getWindow().getDecorView(), "");
    }

    /** The app's start as a user meets it: the launcher (which installs the H5 package), its agreement agreed, then the home it opens. */
    public static MainActivity openHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(app.login.res.IdRes.agree).performClick();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** The README's start command runs this test: it prints each screen it reaches as a view dump. */
    private static void show(String screen, View view, String indent) {
        if (indent.isEmpty()) System.out.println("== " + screen);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        if (view.getVisibility() == View.VISIBLE) System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(screen, ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
