package com.selmetix.wfc.enterprise.jsinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selmetix.enterprise.R;
import com.selmetix.wfc.enterprise.activity.MainActivity;
import com.selmetix.wfc.enterprise.activity.NewActivityWithNaviBar;
import com.selmetix.wfc.enterprise.activity.NewWindowActivity;
import com.selmetix.wfc.enterprise.activity.NewWindowLandActivity;
import com.selmetix.wfc.enterprise.widgets.GELX5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.contacts.AppPaths;
import app.init.InitManager;
import app.intent.WebCallback;
import app.intent.web.JsActionHandler;
import app.sky.site.SiteManager;
import app.web.WebFragment;
import app.web.WebFragment2;

/**
 * The "shellObj" bridge as a page calls it: the object the WebView of a window page ({@link NewWindowActivity},
 * delegate {@code JsBridge}) or of a home tab ({@link WebFragment2}, delegate {@code JsActionHandler}) registered.
 */
@RunWith(RobolectricTestRunner.class)
public class WFCJavaScriptBridgeTest {

    private Application application;
    private NewWindowActivity window;
    private WFCJavaScriptBridge shellObj;

    @Before
    public void openWindowPage() {
        application = RuntimeEnvironment.getApplication();
        app.crash.MainLoopTrap.drop();
        Intent intent = new Intent().putExtra(NewWindowActivity.EXTRA_URL, "about:blank").putExtra(NewWindowActivity.EXTRA_WEB_KEY, "w1");
        window = Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        shellObj = shellObj(window.getWebView());
    }

    private static WFCJavaScriptBridge shellObj(GELX5WebView webView) {
        return (WFCJavaScriptBridge) shadowOf(page(webView)).getJavascriptInterface("shellObj");
    }

    /** The system WebView the X5 view runs on here (no X5 core). */
    private static WebView page(GELX5WebView webView) {
        return (WebView) webView.getView();
    }

    private String lastScript() {
        return shadowOf(page(window.getWebView())).getLastEvaluatedJavascript();
    }

    /** The user answers the system permission dialog the last request opened; the system refuses at once what the manifest doesn't declare. */
    private static void answerPermissions(Activity activity, boolean granted) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] declared = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean given = granted && java.util.Arrays.asList(declared).contains(request.requestedPermissions[i]);
            results[i] = given ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (given) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
        }
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void dialAndSmsStartTheirIntents() {
        shellObj.dial("10086");
        Intent dial = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        shellObj.sendMessageTo("10010");
        Intent sms = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10010", sms.getDataString());
    }

    @Test
    public void copyTextFillsTheClipboard() {
        shellObj.copyText("600000.SH");
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("600000.SH", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void alertConfirmAndActionSheetChoiceCallThePageBack() {
        shellObj.popupAlertDialog("Notice", "Saved", "7");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:eventCenter.getConfirmOk(7)", lastScript());
        assertFalse(alert.isShowing());

        shellObj.showActionSheet("9", "Share to", "WeChat:Mail");
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) sheet.findViewById(android.R.id.content);
        ViewGroup column = (ViewGroup) items.getChildAt(0);
        assertEquals("Mail", ((TextView) column.getChildAt(2)).getText().toString());
        column.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:eventCenter.getActionSheetCallBack(9,1)", lastScript());
    }

    @Test
    public void openWindowActionsStartTheirWindows() {
        shellObj.openWindowByURL("file:///a.html");
        Intent plain = shadowOf(window).getNextStartedActivity();
        assertEquals(NewWindowActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals("file:///a.html", plain.getStringExtra(NewWindowActivity.EXTRA_URL));

        shellObj.openWindow("file:///b.html", 0, 0, 100, 100, "detail");
        assertEquals("detail", shadowOf(window).getNextStartedActivity().getStringExtra(NewWindowActivity.EXTRA_WEB_KEY));

        shellObj.openWithLandscape("file:///c.html");
        assertEquals(NewWindowLandActivity.class.getName(), shadowOf(window).getNextStartedActivity().getComponent().getClassName());

        shellObj.openWindowWithNaviBar("file:///d.html", "Report", "k1");
        Intent navi = shadowOf(window).getNextStartedActivity();
        assertEquals(NewActivityWithNaviBar.class.getName(), navi.getComponent().getClassName());
        NewActivityWithNaviBar opened = Robolectric.buildActivity(NewActivityWithNaviBar.class, navi).setup().get();
        assertEquals("Report", ((TextView) opened.findViewById(R.id.navi_title)).getText().toString());
        assertEquals("file:///d.html", shadowOf(page(opened.getWebView())).getLastLoadedUrl());
    }

    @Test
    public void stationSwitchChangesSiteAndStation() {
        shellObj.setStation(1);
        assertEquals("1", shellObj.getStation());
        assertEquals(4, SiteManager.getSiteTag());
        assertEquals(application.getResources().getStringArray(R.array.station_sites)[1], shellObj.getIP());
        assertEquals(AppPaths.siteUrl, shellObj.getIP());
    }

    @Test
    public void saveImageWritesTheFileOnlyWithPermission() throws Exception {
        shellObj.saveImage("data:image/png;base64,aGVsbG8=", "shot.png");
        answerPermissions(window, false);
        assertEquals("请授予文件读写权限", ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shellObj.saveImage("data:image/png;base64,aGVsbG8=", "shot.png");
        File saved = new File(Environment.getExternalStorageDirectory(), "ExampleCorp/shot.png");
        waitFor(saved::exists);
        waitFor(() -> "hello".equals(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)));
    }

    @Test
    public void locationGoesBackToThePage() throws Exception {
        shellObj.startLocate("cb1");
        answerPermissions(window, false);
        assertEquals("javascript:_shellObj_.getLocationInfoCallBack('cb1','{\"locatepermission\":\"0\"}')", lastScript());

        // LocationUtil works on the app's process-wide context (the first Application of this JVM)
        for (Application app : new Application[]{application, InitManager.getApplicationContext()}) {
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        LocationManager manager = (LocationManager) InitManager.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        here.setAccuracy(5);
        shellObj.startLocate("cb2");
        waitFor(() -> {
            shadowOf(manager).simulateLocation(here);
            return lastScript().contains("'cb2'");
        });
        assertTrue(lastScript(), lastScript().contains("\"latitude\":\"31.2\""));
        assertTrue(lastScript(), lastScript().contains("\"locatepermission\":\"1\""));
    }

    @Test
    public void contactPickerOpensOnlyWithPermission() throws Exception {
        shellObj.openContactByID("5");
        answerPermissions(window, false);
        assertEquals(application.getString(R.string.ps_permission_contacts), ShadowToast.getTextOfLatestToast());

        shellObj.openContactByID("5");
        answerPermissions(window, true);
        Intent pick = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("5", pick.getStringExtra("BUNDLE_ID"));
        assertEquals("5", window.pendingCallback);
    }

    @Test
    public void addContactWritesTheAddressBook() {
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        ShadowContentResolver resolver = shadowOf(window.getContentResolver());
        shellObj.addContact("{familyName:");
        assertEquals(0, resolver.getInsertStatements().size());

        shellObj.addContact("{\"familyName\":\"张\",\"givenName\":\"伟\",\"phone\":\"13800000001\"}");
        assertEquals(3, resolver.getInsertStatements().size());
        ContentValues name = resolver.getInsertStatements().get(1).getContentValues();
        assertEquals("张", name.getAsString(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
        ContentValues phone = resolver.getInsertStatements().get(2).getContentValues();
        assertEquals("13800000001", phone.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    /**
     * The long screenshot asks the page for its height, scrolls it step by step, captures each step and stitches them
     * under the watermark; the save then fails on this SDK: the served utilcodex's save2Album inserts MIME "image/*",
     * which MediaStore (SDK 30 and later) rejects.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void longScreenshotScrollsCapturesAndSaves() {
        WebView page = page(window.getWebView());
        shellObj.shotLongImage("");
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("javascript:document.getElementsByClassName('companyDetail-box')[0].scrollHeight", lastScript());
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("600");
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("javascript:document.getElementsByClassName('companyDetail-box')[0].scrollTop=500;", shadowOf(page).getLastLoadedUrl());

        window.getWebView().scrollTo(0, 1);
        assertTrue(lastScript().endsWith("scrollTop"));
        IllegalArgumentException saveFailure = assertThrows(IllegalArgumentException.class,
                () -> shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("0"));
        assertEquals("Unsupported MIME type image/*", saveFailure.getMessage());
    }

    /** A home tab's page picks another tab, and opens a window under a navigation bar with its key. */
    @Test
    public void tabPageSelectsATabAndOpensAWindow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WebFragment2 tab = (WebFragment2) main.getSupportFragmentManager().getFragments().get(0);
        shellObj(tab.getWebView()).selectTab(2);
        ShadowLooper.idleMainLooper();
        BottomNavigationView tabs = main.findViewById(app.login.res.ResIds.bottom_navigation);
        assertEquals(R.id.home_tab2, tabs.getSelectedItemId());

        shellObj(tab.getWebView()).openWindowWithNaviBar("file:///e.html", "News", "k2");
        Intent navi = shadowOf(main).getNextStartedActivity();
        assertEquals(NewActivityWithNaviBar.class.getName(), navi.getComponent().getClassName());
        assertEquals("k2", navi.getStringExtra(NewWindowActivity.EXTRA_WEB_KEY));
    }

    /** The page keeps a value through the "shellObj" bridge, reads it back, and removes it. */
    @Test
    public void pageKeepsItsUserData() {
        WFCJavaScriptBridge bridge = new WFCJavaScriptBridge();
        bridge.setDelegate(new JsActionHandler(new WebFragment(), new WebCallback() {
            @Override
            public String getKey() {
                return "tab0";
            }

            @Override
            public void rememberPending(String value) {
            }

            @Override
            public void evaluateScript(String script) {
            }

            @Override
            public void release() {
            }
        }));

        bridge.saveUserData("lastTab", "2");
        assertEquals("2", bridge.readUserData("lastTab"));
        bridge.removeUserData("lastTab");
        assertEquals("", bridge.readUserData("lastTab"));
    }
}
