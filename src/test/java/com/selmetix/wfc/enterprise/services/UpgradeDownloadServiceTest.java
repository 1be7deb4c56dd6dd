package com.selmetix.wfc.enterprise.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.blankj.utilcode.util.FileIOUtils;
import com.selmetix.wfc.enterprise.activity.MainActivity;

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

/** A newer H5 package offered by the stand-in update server is downloaded and unpacked by the home's update check. */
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
        // the app is current, its H5 package older than the offered 1.2.0
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.1.0";
        FileIOUtils.writeFileFromString(AppPaths.telescopeDir + "config.json", "{\"version\":\"1.0.0\"}");

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent start = null;
        for (int i = 0; i < 100 && start == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals(UpgradeDownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals(base + "/download/package/telescope.zip", start.getStringExtra("download_url_key"));

        Robolectric.buildService(UpgradeDownloadService.class, start).create().startCommand(0, 1);
        File config = new File(AppPaths.telescopeOnlineDir, "telescope/config.json");
        for (int i = 0; i < 100 && !config.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(FileIOUtils.readFile2String(config).contains("1.2.0"));
        assertTrue(new File(AppPaths.telescopeOnlineDir, "telescope/credit/index.html").exists());
    }
}
