/*
 * A WebView subclass that applies one fixed settings profile when it is built, routes page-started
 * navigations through an inner client, and passes downloads and a delegate on to a JavaScript
 * bridge. All constructors chain to the three-argument form, which creates the bridge before
 * configureWebView registers it to pages as shellObj. In the layout editor preview, configuration
 * is skipped. Link clicks reach UrlOverrideClient, which lets ordinary http loads through, reloads
 * one payment host with a referer header, and hands dial, mail, map, sms and weixin links to other
 * apps.
 */
package com.selmetix.wfc.enterprise.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selmetix.shell.h5hook.H5HookJavascriptInterface;
import com.selmetix.wfc.enterprise.jsinterface.WFCJavaScriptBridge;
import com.selmetix.wfc.enterprise.models.DownloadProperties;

import app.intent.IntentUtils;
import app.intent.web.bridge.WebActions;
import com.selmetix.log.log1.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WFCWebView extends WebView implements DownloadListener {

    /**
     * Set only inside configureWebView, so in edit mode it stays null and getWebSettings returns
     * null.
     */
    public WebSettings webSettings;
    public WFCJavaScriptBridge javaScriptBridge;
    /**
     * Starts empty rather than null, and setWebViewKey ignores null, so it is never null when
     * concatenated into the detach log.
     */
    public String webViewKey = "";

    public WFCWebView(Context context) {
        this(context, null);
    }

    public WFCWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WFCWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new ArrayList<>();
        // The bridge is created before the edit-mode return, so getJavaScriptInterface and
        // setDelegate never see null, even in preview.
        this.javaScriptBridge = new WFCJavaScriptBridge();

        // Layout preview cannot run a real WebView setup, so settings, the client and the
        // interfaces are all skipped there.
        if (isInEditMode()) {
            return;
        }

        configureWebView();
    }

    @Override
    public void destroy() {
        super.destroy();

    }

    public void configureWebView() {

        //配置webview
        webSettings = getSettings();
        // 设置默认编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        //开启本地DOM存储
        webSettings.setDomStorageEnabled(true);
        //开启javascript支持
        webSettings.setJavaScriptEnabled(true);
        //开启数据库
        webSettings.setDatabaseEnabled(true);
        // setBlockNetworkImage(true)所有的网络图片都不被下载
        // setBlockNetworkLoads(true)所有的网络资源都被阻止（请求不被发送）
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        // 启用HTML5 AppCache Web应用程序API缓存
        webSettings.setAppCacheEnabled(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // getDir creates this app-private directory on first use if it does not exist yet.
        String cacheDirPath = getContext().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        // 设置AppCache缓存路径
        webSettings.setAppCachePath(cacheDirPath);
        //支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);

        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setGeolocationEnabled(true);

        // setMixedContentMode only exists from API 21, so older devices keep their default mixed
        // content handling.
        if(Build.VERSION.SDK_INT>=21){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //配置webviewClient 用来处理拦截
        setWebViewClient(new UrlOverrideClient());
        // The listener is this view itself, so each download the page triggers arrives in
        // onDownloadStart below.
        setDownloadListener(this);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setDrawingCacheEnabled(false);

        // Page scripts reach the bridge as window.shellObj and the hook interface as
        // window.ajaxHook, so these names must match what the pages call.
        addJavascriptInterface(javaScriptBridge, "shellObj");
        addJavascriptInterface(new H5HookJavascriptInterface(), "ajaxHook");
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The five callback arguments are copied unchanged into one object, and the bridge decides
        // what happens next; this view starts no download itself.
        DownloadProperties downloadProperties = new DownloadProperties();
        downloadProperties.url = url;
        downloadProperties.userAgent = userAgent;
        downloadProperties.contentDisposition = contentDisposition;
        downloadProperties.mimetype = mimetype;
        downloadProperties.contentLength = contentLength;
        javaScriptBridge.onDownloadStart(downloadProperties);
    }

    public WFCJavaScriptBridge getJavaScriptInterface() {
        return javaScriptBridge;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 拦截特殊协议的链接（电话、邮件、短信、微信等）
     */

    public class UrlOverrideClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load at once, with no prompt, so the page shows as
            // failed rather than proceeding.
            handler.cancel();
        }

        ;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (!TextUtils.isEmpty(url)) {
                if (IntentUtils.isHttpUrl(url)) {
                    // For the payment host prefix, the view reloads the URL itself with an added
                    // referer header and returns true, so the WebView does not also load it
                    // without the header.
                    if (url.startsWith("https://wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("referer", "https://portal.example/");
                        WFCWebView.this.loadUrl(url, extraHeaders);
                        return true;
                    }
                    return false;
                }
                // DIAL only opens the dialer with the number filled in and places no call; true is
                // returned even when no dialer exists, so the page never tries to load a tel: URL.
                if (url.startsWith("tel:")) {
                    Intent tel = new Intent("android.intent.action.DIAL", Uri.parse(url));
                    try {
                        getContext().startActivity(tel);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("mailto:") || url.startsWith("geo:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // The intent starts only if some activity resolves it; otherwise control
                        // falls through to the final super call.
                        if (getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            getContext().startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return super.shouldOverrideUrlLoading(webView, url);
                    }
                } else {
                    if (url.startsWith("sms:")) {
                        IntentUtils.sendSms(getContext(), url);
                        return true;
                    } else if (url.startsWith("app:")) {
                        // app: links are swallowed: nothing opens and nothing loads.
                        return true;
                    } else if (url.startsWith("weixin://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                            // NEW_TASK lets startActivity succeed even when the view's context is
                            // not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // When no installed app handles the weixin scheme, the URL falls back
                            // to default WebView handling.
                            return super.shouldOverrideUrlLoading(webView, url);
                        }
                    }
                }
            }
            // Empty URLs, unmatched schemes and unresolved mailto or geo links all end here.
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The key is logged so that this detached instance can be told apart from others.
        Logger.getInstance().logWithTag("Acme","wfclog","onDetachedFromWindow" + webViewKey);
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }

    @Override
    public void loadUrl(String url) {
        // Null URLs are dropped silently instead of being passed to super.loadUrl.
        if (url == null) {
            return;
        }

        if (url.contains("javascript:")) {
            super.loadUrl(url);
        } else {
            super.loadUrl(url);
        }
    }

    public void setWebViewKey(String webViewKey) {
        // A null key is ignored, and the previous key is kept.
        if (webViewKey == null) {
            return;
        }
        this.webViewKey = webViewKey;
    }

    public String getWebViewKey() {

        return webViewKey;
    }

    public void setDelegate(WebActions delegate) {

        // The delegate is not kept in the view; it is passed straight to the bridge, which owns
        // it.
        javaScriptBridge.setDelegate(delegate);
    }
}
