package com.selmetix.wfc.enterprise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.selmetix.wfc.enterprise.StartTest;
import com.selmetix.wfc.enterprise.dialog.UpgradeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import app.contacts.UrlConfig;
import app.crash.MainLoopTrap;
import app.login.res.ResIds;
import httpserver.HttpStandIn;

/** The home's update check against the stand-in update server on localhost (a Chinese-language user: English skips it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UpgradeCheckTest {
    private HttpStandIn server;
    private String base;
    private File site;

    @Before
    public void setUp() throws Exception {
        MainLoopTrap.drop();
        // the stand-in update server offers an app newer than this one
        site = new File(Files.createTempDirectory("site").toFile(), "site");
        FileUtils.copy(new File("stubs/httpserver/site"), site);
        FileIOUtils.writeFileFromString(new File(site, "update.properties"), "\nnative.version=2.2.0\n", true);
        server = new HttpStandIn(site);
        base = "http://127.0.0.1:" + server.start(0);
        UrlConfig.upgradeAddress = base;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A newer app on offer brings up the update dialog at the start; agreeing opens the offered APK's address. */
    @Test
    public void olderAppShowsTheUpdateDialog() throws Exception {
        MainActivity main = StartTest.openHome();
        Dialog dialog = waitForUpgradeDialog();
        assertTrue(((TextView) dialog.findViewById(ResIds.content)).getText().toString().startsWith("版本:2.2.0"));

        dialog.findViewById(ResIds.agree_upgrade).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base + "/download/package/apk/app-gel.apk", view.getDataString());
    }

    /** A forced update can't be put off: it offers no "later", and the back key leaves the dialog up. */
    @Test
    public void forcedUpdateStaysOnBack() throws Exception {
        FileIOUtils.writeFileFromString(new File(site, "update.properties"), "force=1\n", true);
        StartTest.openHome();
        Dialog dialog = waitForUpgradeDialog();

        assertEquals(View.GONE, dialog.findViewById(ResIds.reject_upgrade).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    private static Dialog waitForUpgradeDialog() throws InterruptedException {
        Dialog dialog = null;
        for (int i = 0; i < 100 && !(dialog instanceof UpgradeDialog); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof UpgradeDialog);
        return dialog;
    }
}
