package com.selmetix.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmetix.shell.jsintf.ShellJsInterface;
import com.selmetix.shell.jsintf.WindJsInterface;
import com.selmetix.sky.SkyProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import skyserver.LocalSky;
import skyserver.SkyServer;


@RunWith(RobolectricTestRunner.class)
public class ShellWebViewTest {

    /** A page the shell WebView loads goes through the H5 hook, which puts the ajaxHook header script in its head. */
    @Test
    public void loadedPageGetsTheHeaderScript() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File page = new File(app.getFilesDir(), "index.html");
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write("<html><head><title>t</title></head><body>page</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        ShellWebView webView = new ShellWebView(app);
        WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();

        WebResourceResponse response = client.shouldInterceptRequest(webView, get(Uri.fromFile(page)));

        assertNotNull(response);
        String html = read(response.getData());
        assertTrue(html.contains("window.ajaxHook.getHttpsHeaders(url)"));
        assertTrue(html.contains("page"));
    }

    /** The page asks the "wdobject" and "windshell" bridges for app info: CommonDelegate answers, in the return value or through the callback named in the command JSON. */
    @Test
    public void shellBridgeRunsCommandsThroughCommonDelegate() {
        app.crash.MainLoopTrap.drop();
        ShellWebView webView = new ShellWebView(RuntimeEnvironment.getApplication());
        WindJsInterface wdobject = (WindJsInterface) Shadows.shadowOf(webView).getJavascriptInterface("wdobject");
        ShellJsInterface windshell = (ShellJsInterface) Shadows.shadowOf(webView).getJavascriptInterface("windshell");
        String clientType = "\"" + ShellInit.getConfig().getName() + "\"";
        String appVersion = "\"" + ShellInit.getConfig().getPath() + "\"";

        JSONObject info = JSON.parseObject(wdobject.getinfo("clienttype,appversion"));
        assertEquals(clientType, info.getString("clienttype"));
        assertEquals(appVersion, info.getString("appversion"));

        windshell.shellreq("{\"operate\":\"getinfo\",\"keys\":\"appversion\",\"callback\":\"onInfo\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:onInfo(" + appVersion + ");", Shadows.shadowOf(webView).getLastLoadedUrl());

        // a command that is no JSON does nothing
        assertEquals("", windshell.shellreq("getinfo"));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:onInfo(" + appVersion + ");", Shadows.shadowOf(webView).getLastLoadedUrl());
    }

    /** Logged in, the page asks the "windshell" bridge for its session id through a callback: it gets it as a string. */
    @Test
    public void shellGetInfoHandsTheSessionIdAsAString() throws Exception {
        SkyServer server = LocalSky.start(true);
        try {
            LocalSky.passwordLogin();
            ShellWebView webView = new ShellWebView(RuntimeEnvironment.getApplication());
            ShellJsInterface windshell = (ShellJsInterface) Shadows.shadowOf(webView).getJavascriptInterface("windshell");
            String sessionId = SkyProcessor.getInstance().getAuthData().sessionId;
            assertTrue(sessionId.length() > 0);

            windshell.shellreq("{\"operate\":\"getinfo\",\"keys\":\"sessionid\",\"callback\":\"onInfo\"}");
            ShadowLooper.idleMainLooper();
            assertEquals("javascript:onInfo(\"" + sessionId + "\");", Shadows.shadowOf(webView).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    /** What a page asks of the shell's Chrome side: its alert is left to the WebView's dialog, its video goes full screen in the activity behind a MutableContextWrapper. */
    @Test
    public void alertAndFullscreenVideoReachTheUser() {
        app.crash.MainLoopTrap.drop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShellWebView webView = new ShellWebView(new MutableContextWrapper(activity));
        WebChromeClient chrome = Shadows.shadowOf(webView).getWebChromeClient();

        assertFalse(chrome.onJsAlert(webView, "file:///index.html", "saved", null));

        View video = new View(activity);
        chrome.onShowCustomView(video, null);
        assertSame(activity.getWindow().getDecorView(), video.getParent());
    }

    /** A link to the partner app's scheme with a quote in it, the app not installed: the page's download hook gets the link as one string. */
    @Test
    public void uninstalledAppLinkIsHandedToThePageAsAString() {
        ShellWebView webView = new ShellWebView(RuntimeEnvironment.getApplication());
        assertTrue(Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "moneymasterfree://open?name=o'neil"));
        assertEquals("gotoDownLoadForArd(\"moneymasterfree:\\/\\/open?name=o'neil\")", Shadows.shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** A WebView reset for reuse, then a page that fails: the error page's retry loads the failed page again. */
    @Test
    public void errorPageRetryStillWorksAfterTheViewIsReused() {
        app.crash.MainLoopTrap.drop();
        ShellWebView webView = new ShellWebView(RuntimeEnvironment.getApplication());
        webView.reset();
        Shadows.shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://portal.example/news");

        ((WindJsInterface) Shadows.shadowOf(webView).getJavascriptInterface("wdobject")).refresh();
        ShadowLooper.idleMainLooper();
        assertEquals("https://portal.example/news", Shadows.shadowOf(webView).getLastLoadedUrl());
    }

    private static WebResourceRequest get(Uri uri) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return uri;
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
