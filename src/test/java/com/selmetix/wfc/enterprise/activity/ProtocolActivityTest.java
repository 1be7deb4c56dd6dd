package com.selmetix.wfc.enterprise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.contacts.AppPaths;
import app.contacts.UrlConfig;
import app.crash.MainLoopTrap;
import app.login.res.LoginApi;
import app.login.res.ResIds;
import app.util.SpUtil;
import httpserver.HttpStandIn;
import login.agreement.AgreementManager;
import skyserver.LocalSky;

/** The protocol check of the home against the station's web API on the stand-in server, and the protocol screen its link opens. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {
    private HttpStandIn server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void changedAgreementIsMarkedAndItsPageShown() throws Exception {
        MainLoopTrap.drop();
        server = new HttpStandIn(new File("stubs/httpserver/site"));
        String base = "http://127.0.0.1:" + server.start(0);
        // the test station (2), whose web API the app asks over plain http, with its site on the stand-in
        SpUtil.getInstance().putInt("CACHE_KEY_STATION", 2);
        AppPaths.siteUrl = base;
        UrlConfig.initUrls();
        // the user agreed to these versions; the station has a newer user agreement (3)
        AgreementManager.INSTANCE.markAgreed();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("agreedProtocolVersion", "2").putString("privacyVersion", "5").commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && !"3".equals(prefs.getString("agreedProtocolVersion", "")); i++) {
            Thread.sleep(50);
        }
        assertEquals("3", prefs.getString("agreedProtocolVersion", ""));
        assertTrue(AgreementManager.INSTANCE.isUpdatePending());

        // the privacy policy under the login button, before any login: the app's own protocol screen shows it
        LoginActivityNative login = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        LocalSky.tapAgreementLink(login, LoginApi.INSTANCE.getAgreementConfig().getUserPrivacyTxt());
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), open.getComponent().getClassName());
        ProtocolActivity screen = Robolectric.buildActivity(ProtocolActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(com.selmetix.enterprise.R.string.user_privacy_title_s), ((TextView) screen.findViewById(ResIds.tool_bar_title)).getText().toString());
        // the station's privacy page (the app started on station 0, whose portal is a setting)
        assertTrue(shadowOf((WebView) screen.findViewById(ResIds.webView)).getLastLoadedUrl()
                .startsWith(screen.getString(com.selmetix.enterprise.R.string.agreement_portal) + "/web/app/privacyplatform.html"));

        // the page's phone and text links, tapped on a device with no dialer or messaging app: taken, with no crash
        WebView page = screen.findViewById(ResIds.webView);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:95555"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sms:95555?body=hello"));
    }
}
