package com.selmetix.log.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.blankj.utilcode.util.ThreadUtils;
import com.selmetix.util.LiteCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.crash.CrashHandler;
import app.init.InitManager;
import httpserver.HttpStandIn;
import skyserver.LocalSky;
import skyserver.SkyServer;

/**
 * A crash written by CrashHandler is uploaded, after the next Sky login, to the crash-report server that the login
 * answer names (EagleCServer: the HTTP stand-in on localhost).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportServiceTest {
    private HttpStandIn server;
    private SkyServer sky;

    @After
    public void tearDown() {
        server.stop();
        sky.stop();
    }

    @Test
    public void crashIsUploadedAfterLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        sky = LocalSky.start(true);
        // a release build (the debug switch off) on a device with its storage mounted; the Sky stand-in's
        // EagleCServer node on the HTTP stand-in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InitManager.debug = false;
        server = new HttpStandIn(new File("stubs/httpserver/site"));
        sky.accounts.setProperty("node.EagleCServer", "http://127.0.0.1:" + server.start(0));

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker died");
        });
        worker.start();
        worker.join();
        // the handler writes the log, zips it and notes the zip's report, then posts its exit step to the main
        // looper: the app would end there; the report goes out on the next run, here the same process
        for (int i = 0; i < 200 && (LiteCache.getCache("crashZipInfo") == null || shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Thread.sleep(50);
        }
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
        assertTrue(new File(CrashHandler.getCrashZipPath()).exists());

        // the Sky login on the login screen succeeds: the app starts its crash report
        LocalSky.passwordLogin();
        // the Sky thread posts the login's broadcast to the main looper after the session is ready
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedService() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals(CrashReportService.class.getName(), report.getComponent().getClassName());
        Robolectric.buildIntentService(CrashReportService.class, report).create().handleIntent();
        for (int i = 0; i < 100 && server.uploads().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, server.uploads().size());
        HttpStandIn.Upload upload = server.uploads().get(0);
        assertEquals("crash.zip", upload.headers.get("wind.filename"));
        assertEquals("fatal", upload.headers.get("wind.level"));
        assertTrue(crashLog(upload.body).contains("IllegalStateException: worker died"));
    }

    private static String crashLog(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().contains("crash-")) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
