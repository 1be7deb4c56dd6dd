package com.selmetix.wfc.enterprise.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.blankj.utilcode.util.FileIOUtils;
import com.selmetix.wfc.enterprise.StartTest;
import com.selmetix.wfc.enterprise.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.contacts.AppPaths;
import app.contacts.UrlConfig;
import app.crash.MainLoopTrap;
import httpserver.HttpStandIn;

/** A newer H5 package offered by the stand-in update server is downloaded by the home's update check and installed at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UpgradeDownloadServiceTest {
    private HttpStandIn server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerWebPackageIsDownloadedAndUnpacked() throws Exception {
        MainLoopTrap.drop();
        server = new HttpStandIn(new File("stubs/httpserver/site"));
        String base = "http://127.0.0.1:" + server.start(0);
        UrlConfig.upgradeAddress = base;
        Application app = RuntimeEnvironment.getApplication();
        // a fresh install: the app is current, the H5 package it brings older than the offered 1.2.0
        StartTest.openHome();
        Intent start = null;
        for (int i = 0; i < 100 && start == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals(UpgradeDownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals(base + "/download/package/telescope.zip", start.getStringExtra("download_url_key"));

        UpgradeDownloadService service = Robolectric.buildService(UpgradeDownloadService.class, start).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        // the next start puts it in place of the old one
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(FileIOUtils.readFile2String(AppPaths.telescopeDir + "config.json").contains("1.2.0"));
        assertTrue(new File(AppPaths.telescopeDir, "credit/index.html").exists());
    }
}
