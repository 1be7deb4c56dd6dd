package com.selmetix.wfc.enterprise.jsinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.FileIOUtils;
import com.selmetix.wfc.enterprise.StartTest;
import com.selmetix.wfc.enterprise.activity.MainActivity;
import com.selmetix.wfc.enterprise.activity.PDFViewActivity;
import com.selmetix.wfc.enterprise.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import app.contacts.AppPaths;
import app.crash.MainLoopTrap;
import app.pinyin.FileUtils;
import app.web.WebFragment2;
import httpserver.HttpStandIn;

/** The download actions of the home tab's "shellObj" bridge against the stand-in server on localhost. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class BridgeDownloadTest {
    private HttpStandIn server;

    /** Each test has its own files folder, as a new install would; FileProvider keeps the roots it first found for the whole process. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void upgradeActionDownloadsApkThenOffersInstallAndUnpacksWebPackage() throws Exception {
        MainLoopTrap.drop();
        server = new HttpStandIn(new File("stubs/httpserver/site"));
        String base = "http://127.0.0.1:" + server.start(0);
        String md5 = FileUtils.getMd5(new File("stubs/httpserver/site/download/package/apk/app-gel.apk"));
        MainActivity main = StartTest.openHome();
        WFCJavaScriptBridge bridge = ((WebFragment2) main.getSupportFragmentManager().getFragments().get(0)).getWebView().getJavaScriptInterface();

        // APK (type 1): not downloaded yet, so "update now" downloads it and hands it to the installer
        bridge.popupUpgradeDialog("New version", "Faster home tabs", base + "/download/package/apk/app-gel.apk", md5, false, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = waitForStartedActivity(main);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(AppPaths.getUpgradeApkPath(main));
        assertEquals(md5, FileUtils.getMd5(apk));
        // handed on through the app's FileProvider (a file:// address would fail on Android 7 and later), which serves the package
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor file = main.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(apk.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        // the same offer again: the package is already here with that checksum, so it offers installing it
        bridge.popupUpgradeDialog("New version", "Faster home tabs", base + "/download/package/apk/app-gel.apk", md5, false, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(install.getData(), waitForStartedActivity(main).getData());

        // H5 package (type 0): downloaded, unpacked, and the app restarts from the splash screen, which installs it
        bridge.popupUpgradeDialog("New H5", "Home tabs", base + "/download/package/telescope.zip", "", false, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent restart = waitForStartedActivity(main);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        assertTrue(FileIOUtils.readFile2String(AppPaths.telescopeDir + "config.json").contains("1.2.0"));
    }

    /** An H5 package whose download broke off can't be unpacked: the app says so and keeps the pages it has. */
    @Test
    public void brokenWebPackageKeepsTheInstalledPages() throws Exception {
        MainLoopTrap.drop();
        File site = Files.createTempDirectory("site").toFile();
        byte[] zip = Files.readAllBytes(new File("src/main/assets/telescope.zip").toPath());
        Files.write(new File(site, "broken.zip").toPath(), Arrays.copyOf(zip, zip.length / 2));
        server = new HttpStandIn(site);
        String base = "http://127.0.0.1:" + server.start(0);
        MainActivity main = StartTest.openHome();
        WFCJavaScriptBridge bridge = ((WebFragment2) main.getSupportFragmentManager().getFragments().get(0)).getWebView().getJavaScriptInterface();
        File config = new File(AppPaths.telescopeDir, "config.json");
        assertTrue(config.exists());

        bridge.popupUpgradeDialog("New H5", "Home tabs", base + "/broken.zip", "", false, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !"解压失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("解压失败", ShadowToast.getTextOfLatestToast());
        assertTrue(config.exists());
    }

    /** Files the page links to: on a mobile network the user confirms, then each is fetched and opened. */
    @Test
    public void pageAttachmentIsDownloadedAndOpened() throws Exception {
        MainLoopTrap.drop();
        server = new HttpStandIn(new File("stubs/httpserver/site"));
        String base = "http://127.0.0.1:" + server.start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = StartTest.openHome();
        WebView page = (WebView) ((WebFragment2) main.getSupportFragmentManager().getFragments().get(0)).getWebView().getView();

        // the page's link to the file: its WebView hands the download to the app's listener
        shadowOf(page).getDownloadListener().onDownloadStart(base + "/download/files/report.pdf", "", "", "application/pdf", 60);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = waitForStartedActivity(main);
        assertEquals(PDFViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(FileUtils.getMd5(new File("stubs/httpserver/site/download/files/report.pdf")), FileUtils.getMd5(new File(open.getStringExtra("pdf_path"))));

        // any other file goes to an app that can show it, through the app's FileProvider (a file:// address fails on Android 7 and later)
        shadowOf(page).getDownloadListener().onDownloadStart(base + "/download/files/notes.txt", "", "", "text/plain", 42);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent view = waitForStartedActivity(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        try (Cursor file = main.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(new File("stubs/httpserver/site/download/files/notes.txt").length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** A file the page links to that the server doesn't have: the loading ends and the user is told. */
    @Test
    public void missingAttachmentEndsTheLoadingAndTellsTheUser() throws Exception {
        MainLoopTrap.drop();
        server = new HttpStandIn(new File("stubs/httpserver/site"));
        String base = "http://127.0.0.1:" + server.start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = StartTest.openHome();
        WebView page = (WebView) ((WebFragment2) main.getSupportFragmentManager().getFragments().get(0)).getWebView().getView();

        shadowOf(page).getDownloadListener().onDownloadStart(base + "/download/files/missing.pdf", "", "", "application/pdf", 60);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(main.loadingDialog.isShowing());
    }

    private static Intent waitForStartedActivity(MainActivity main) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            started = shadowOf(main).getNextStartedActivity();
        }
        return started;
    }
}
