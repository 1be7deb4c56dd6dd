package com.selmetix.wfc.enterprise.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.selmetix.enterprise.R;
import com.selmetix.wfc.enterprise.jsinterface.WFCJavaScriptBridge;
import com.selmetix.wfc.enterprise.widgets.GELX5WebView;

import app.contacts.AppPaths;
import app.contacts.ui.WindowLongClickListener;
import app.intent.WebCallback;
import app.intent.web.JsBridge;

/**
 * A page of the H5 app in a window of its own (opened by the "shellObj" bridge), with {@link JsBridge}
 * as the delegate of its bridge.
 */
public class NewWindowActivity extends BaseActivity implements WebCallback {

    public static final String EXTRA_URL = "BUNDLE_KEY_URL";
    public static final String EXTRA_WEB_KEY = "BUNDLE_KEY_WEB_KEY";
    public static final String EXTRA_TITLE = "BUNDLE_KEY_TITLE";
    public static final String LOGIN_PAGE_URL = AppPaths.loginUrl;

    public GELX5WebView webView;
    public JsBridge delegate;
    public String webViewKey = "";
    public String pendingCallback;

    /** Long-click callback: consumes the long click when it is enabled. */
    public static boolean isLongClickEnabled(boolean enabled, View view) {
        return enabled;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_window;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = findViewById(R.id.webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String key = getIntent().getStringExtra(EXTRA_WEB_KEY);
        if (key != null) {
            webViewKey = key;
        }
        delegate = new JsBridge(this, this);
        webView.setDelegate(delegate);
        webView.setWebViewKey(webViewKey);
        webView.setOnLongClickListener(longClickListener());
        webView.loadUrl(url);
    }

    public View.OnLongClickListener longClickListener() {
        return new WindowLongClickListener(false);
    }

    public GELX5WebView getWebViewWidget() {
        return webView;
    }

    public GELX5WebView getWebView() {
        return webView;
    }

    @Override
    public String getKey() {
        return webViewKey;
    }

    @Override
    public void rememberPending(String value) {
        pendingCallback = value;
    }

    @Override
    public void evaluateScript(String script) {
        if (!isFinishing()) {
            runOnUiThread(() -> WFCJavaScriptBridge.launchJSCallBack(webView, script));
        }
    }

    @Override
    public void release() {
        pendingCallback = null;
    }

    /** Full screen on or off, as the page asks. */
    @Override
    public void onStateChanged(boolean full) {
        if (full) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 327 && resultCode == Activity.RESULT_OK) {
            WFCJavaScriptBridge.launchJSCallBack(webView, "javascript:eventCenter.webViewReload()");
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.releaseFromCache();
            webView.destroy();
        }
        super.onDestroy();
    }
}
