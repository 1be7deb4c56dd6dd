package com.selmetix.wfc.enterprise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.selmetix.wfc.enterprise.protocal.data.ProtocolResp;

import org.json.JSONObject;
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
import app.login.res.ResIds;
import app.privacy.protocol.ProtocolCallback;
import app.privacy.protocol.ProtocolChecker;
import app.privacy.protocol.ProtocolDataSource;
import app.util.SpUtil;
import httpserver.HttpStandIn;
import login.agreement.AgreementManager;

/** The protocol check of the home against the station's web API on the stand-in server, and the protocol screen. */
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

        // the privacy policy the station names, on the protocol screen
        ProtocolResp[] answer = new ProtocolResp[1];
        new ProtocolChecker(new ProtocolDataSource()).check(new ProtocolCallback() {
            @Override
            public void onSuccess(ProtocolResp resp) {
                answer[0] = resp;
            }

            @Override
            public void error(String msg, int errorCode) {
            }
        });
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(50);
        }
        SplashActivity.showAgreement(main, new JSONObject().put("url", answer[0].getData().getPrivacyFile().getUrl()), 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        ProtocolActivity screen = Robolectric.buildActivity(ProtocolActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(com.selmetix.enterprise.R.string.user_privacy_title_s), ((TextView) screen.findViewById(ResIds.tool_bar_title)).getText().toString());
        assertEquals(base + "/web/app/privacyplatform.html", shadowOf((WebView) screen.findViewById(ResIds.webView)).getLastLoadedUrl());
    }
}
