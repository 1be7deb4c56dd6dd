package com.selmetix.wfc.enterprise.jsinterface;

import android.webkit.JavascriptInterface;

import com.selmetix.wfc.enterprise.activity.BaseActivity;
import com.selmetix.wfc.enterprise.models.DownloadProperties;
import com.selmetix.wfc.enterprise.retrofits.RetrofitClient;
import com.selmetix.wfc.enterprise.retrofits.apis.UpgradeAPI;
import com.tencent.smtt.sdk.WebView;

import app.intent.web.bridge.WebActions;
import io.reactivex.schedulers.Schedulers;

/**
 * The "shellObj" JavaScript interface of {@code GELX5WebView} and {@code WFCWebView}: each H5 action is
 * handed to the {@link WebActions} delegate of the page.
 */
public class WFCJavaScriptBridge {

    private WebActions delegate;

    public void setDelegate(WebActions delegate) {
        this.delegate = delegate;
    }

    public WebActions getDelegate() {
        return delegate;
    }

    /** Evaluates a "javascript:..." callback in the page. */
    public static void launchJSCallBack(WebView webView, String js) {
        if (webView == null || js == null) {
            return;
        }
        webView.evaluateJavascript(js, null);
    }

    /** Downloads the new APK (progress in the activity's dialog), then installs it. */
    public static void downloadAPK(BaseActivity activity, String url) {
        activity.progressDialog.show();
        RetrofitClient.getInstance().getService(UpgradeAPI.class).downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApkDownloadSubscriber(activity, url));
    }

    /** Downloads the H5 package zip, unzips it and restarts from the splash screen. */
    public static void downloadWebPlugin(BaseActivity activity, String url) {
        activity.progressDialog.show();
        RetrofitClient.getInstance().getService(UpgradeAPI.class).downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DownloadAndUnzipSubscriber(activity, url));
    }

    /** A download the WebView could not show itself. */
    public void onDownloadStart(DownloadProperties properties) {
        if (delegate != null) {
            delegate.onDownloadStart(properties);
        }
    }

    @JavascriptInterface
    public void openContactByID(String id) {
        delegate.openContactByID(this, id);
    }

    @JavascriptInterface
    public void addContact(String contact) {
        delegate.addContact(contact);
    }

    @JavascriptInterface
    public void scanCardByID(String id) {
        delegate.scanCardByID(id);
    }

    @JavascriptInterface
    public void openCameraByID(String id) {
        delegate.openCameraByID(id);
    }

    @JavascriptInterface
    public void scanBarCode(String id) {
        delegate.scanBarCode(id);
    }

    @JavascriptInterface
    public void dial(String target) {
        delegate.dial(target);
    }

    @JavascriptInterface
    public void sendMessageTo(String target) {
        delegate.sendMessageTo(target);
    }

    @JavascriptInterface
    public void toast(String message) {
        delegate.toast(message);
    }

    @JavascriptInterface
    public void openGallery(String id) {
        delegate.openGallery(id);
    }

    @JavascriptInterface
    public void showLoading(String title, String message) {
        delegate.showLoading(title, message);
    }

    @JavascriptInterface
    public void hideLoading() {
        delegate.hideLoading();
    }

    @JavascriptInterface
    public void setStation(int station) {
        delegate.setStation(station);
    }

    @JavascriptInterface
    public String getStation() {
        return delegate.getStation();
    }

    @JavascriptInterface
    public String getIP() {
        return delegate.getIP();
    }

    @JavascriptInterface
    public void popupAlertDialog(String title, String message) {
        delegate.popupAlertDialog(title, message);
    }

    @JavascriptInterface
    public void popupAlertDialog(String title, String message, String id) {
        delegate.popupAlertDialog(title, message, id);
    }

    /**
     * @param actions the items, separated by ":"
     */
    @JavascriptInterface
    public void showActionSheet(String id, String title, String actions) {
        delegate.showActionSheet(id, title, actions == null ? null : actions.split(":"));
    }

    @JavascriptInterface
    public void openWindow(String url, int left, int top, int right, int bottom, String key) {
        delegate.openWindow(url, left, top, right, bottom, key);
    }

    @JavascriptInterface
    public void openWindowByURL(String url) {
        delegate.openWindowByURL(url);
    }

    @JavascriptInterface
    public void openWindowWithNaviBar(String url, String title, String key) {
        delegate.openWindowWithNaviBar(url, title, key);
    }

    @JavascriptInterface
    public void openWithLandscape(String url) {
        delegate.openWithLandscape(url);
    }

    @JavascriptInterface
    public void openLoginPage() {
        delegate.openLoginPage();
    }

    @JavascriptInterface
    public void selectTab(int index) {
        delegate.selectTab(index);
    }

    @JavascriptInterface
    public void redirectRoute(int tabIndex) {
        delegate.redirectRoute(tabIndex);
    }

    @JavascriptInterface
    public void saveUserData(String key, String value) {
        delegate.saveUserData(key, value);
    }

    @JavascriptInterface
    public String readUserData(String key) {
        return delegate.readUserData(key);
    }

    @JavascriptInterface
    public void removeUserData(String key) {
        delegate.removeUserData(key);
    }

    @JavascriptInterface
    public void afterLogin() {
        delegate.afterLogin();
    }

    @JavascriptInterface
    public void login() {
        delegate.login();
    }

    @JavascriptInterface
    public void logout() {
        delegate.logout();
    }

    @JavascriptInterface
    public void switchAccount(String account) {
        delegate.switchAccount(account);
    }

    @JavascriptInterface
    public String getKey() {
        return delegate.getKey();
    }

    @JavascriptInterface
    public String evalJS(String script) {
        return delegate.evalJS(script);
    }

    @JavascriptInterface
    public void popupUpgradeDialog(String title, String message, String url, String md5, boolean force, int type) {
        delegate.popupUpgradeDialog(title, message, url, md5, force, type);
    }

    @JavascriptInterface
    public void saveImage(String imgData, String fileName) {
        delegate.saveImage(imgData, fileName);
    }

    @JavascriptInterface
    public void startLocate(String id) {
        delegate.startLocate(id);
    }

    @JavascriptInterface
    public void forceShowKeyBoard() {
        delegate.forceShowKeyBoard();
    }

    @JavascriptInterface
    public void copyText(String text) {
        delegate.copyText(text);
    }

    @JavascriptInterface
    public void shotLongImage(String path) {
        delegate.shotLongImage(path);
    }

    @JavascriptInterface
    public void setFullScreen(boolean full) {
        delegate.setFullScreen(full);
    }

    @JavascriptInterface
    public void downloadUserInfo() {
        delegate.downloadUserInfo();
    }

    @JavascriptInterface
    public void checkPermissionGranted(String callback) {
        delegate.checkPermissionGranted(callback);
    }

    @JavascriptInterface
    public void openPermissionSetting(String callback) {
        delegate.openPermissionSetting(callback);
    }

    @JavascriptInterface
    public void setUpgradeTestFlag(int flag) {
        delegate.setUpgradeTestFlag(flag);
    }

    @JavascriptInterface
    public String getUpgradeTestFlag() {
        return delegate.getUpgradeTestFlag();
    }

    @JavascriptInterface
    public String releasePending() {
        return delegate.releasePending();
    }

    @JavascriptInterface
    public String getPageValue(String page) {
        return delegate.getPageValue(page);
    }

    @JavascriptInterface
    public String getUserAgent() {
        return delegate.getUserAgent();
    }

    @JavascriptInterface
    public void setPageMode(int pageMode) {
        delegate.setPageMode(pageMode);
    }

    @JavascriptInterface
    public void clearCache() {
        delegate.clearCache();
    }

    @JavascriptInterface
    public boolean hasWebView(String path) {
        return delegate.hasWebView(path);
    }
}
