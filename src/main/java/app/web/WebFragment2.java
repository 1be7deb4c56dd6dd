/*
 * Fragment hosting a web view whose URL and key arrive as arguments from newInstance. onCreateView
 * inflates the layout and caches webView, onActivityCreated wires the JS delegate, a geolocation
 * permission dialog and the page load, and registers with NetworkManager until onDestroy. Script
 * calls and reloads go through WFCJavaScriptBridge; a successful result for request 327, a login
 * response with code 0, or a status 0 event with a new session id makes the page reload. The
 * WebView's pause, resume and teardown follow the fragment lifecycle.
 */
package app.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.selmetix.enterprise.R;
import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.wfc.enterprise.activity.NewWindowActivity;
import com.selmetix.wfc.enterprise.jsinterface.WFCJavaScriptBridge;
import com.selmetix.wfc.enterprise.widgets.GELX5WebView;

import app.contacts.AppPaths;
import app.intent.WebCallback;
import app.intent.web.JsActionHandler;
import com.selmetix.log.log1.Logger;
import app.net.NetworkManager;
import app.sky.listener.SkyStatusListener;
import app.net.state.NetState;

/**
 * 内嵌WebView的Fragment
 */
public class WebFragment2 extends WebFragment implements WebCallback, SkyStatusListener {

    /**
     * Page addresses under the credit base path; the last three add a fragment to the index page.
     */
    public static final String INDEX_URL = AppPaths.creditUrlBase + "index.html";
    public static final String FAVOR_URL = AppPaths.creditUrlBase + "index.html#MyFavor";
    public static final String FOUND_URL = AppPaths.creditUrlBase + "index.html#Found";
    public static final String MINE_URL = AppPaths.creditUrlBase + "index.html#Mine";


    public GELX5WebView webView;
    public JsActionHandler delegate;
    public String skyUserId = "";
    public String webViewKey;

    /**
     * onActivityCreated reads these arguments to load the page.
     */
    public static WebFragment2 newInstance(String url, String key) {
        WebFragment2 fragment = new WebFragment2();
        Bundle args = new Bundle();
        args.putString(NewWindowActivity.EXTRA_URL, url);
        args.putString(NewWindowActivity.EXTRA_WEB_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * webView is dereferenced, so this must run after onCreateView; each call installs a new
     * listener whose flag decides whether long clicks are consumed.
     */
    @Override
    public void setLongClickConsumed(boolean consume) {
        super.setLongClickConsumed(consume);
        webView.setOnLongClickListener(new LongClickHandler(consume));

    }

    private void callJs(String str) {
        WFCJavaScriptBridge.launchJSCallBack(webView, str);
    }

    /**
     * Scripts run on the UI thread and are dropped when there is no activity or it is finishing.
     */
    @Override
    public void evaluateScript(String str) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(() -> callJs(str));
        }

    }

    public GELX5WebView getWebView() {
        return webView;
    }

    @Override
    public String getKey() {
        return webViewKey;
    }

    /**
     * Depends on webView from onCreateView; with no arguments the URL stays empty and the key
     * null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String url = "";
        webViewKey = null;
        if (getArguments() != null) {
            url = getArguments().getString(NewWindowActivity.EXTRA_URL);
            webViewKey = getArguments().getString(NewWindowActivity.EXTRA_WEB_KEY);
        }

        delegate = new JsActionHandler(this, this);
        webView.setDelegate(delegate);
        webView.setWebViewKey(webViewKey);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Each geolocation request shows a dialog; Allow invokes the callback with both
                // flags true and Cancel with both false.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.ps_get_location));
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
                        if (-1 == which) {
                            callback.invoke(origin, true, true);
                        } else if (-2 == which) {
                            callback.invoke(origin, false, false);
                        }
                    }
                };
                builder.setPositiveButton(getResources().getString(R.string.allow), listener);
                builder.setNegativeButton(getResources().getString(R.string.cancel), listener);
                builder.show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        Logger.getInstance().logInfo("tester", "loadUrl url = " + url);
        webView.loadUrl(url);

        NetworkManager.getInstance().registerListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppPaths.debugEnabled) {
            String message = resultCode + "onActivityResult: " + requestCode + " " + data;
        }
        // Request 327 returning RESULT_OK asks the page to reload through the JavaScript bridge.
        if (requestCode == 327 && resultCode == Activity.RESULT_OK) {
            WFCJavaScriptBridge.launchJSCallBack(webView, "javascript:eventCenter.webViewReload()");
        }
    }

    /**
     * The view from super is discarded and the layout inflated without a parent; the cached
     * webView is what every later callback uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_wfc, null);
        webView = view.findViewById(R.id.webView);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its parent before being destroyed; any exception is printed
        // and teardown continues to super.
        try {
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }

                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused after the fragment and resumed before it.
        if (webView != null) {
            webView.onPause();
        }

    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }

        super.onResume();
    }

    @Override
    public void onSkyLoginResp(int code) {
        // Code 0 records the session id and reloads the page.
        if (code == 0) {
            skyUserId = SkyProcessor.getInstance().getSessionId();
            if (null != webView) {
                WFCJavaScriptBridge.launchJSCallBack(webView, "javascript:eventCenter.webViewReload()");
            }
        }


    }

    
    @Override
    public void onSkyStatusChange(int status, String desc) {
        // Reloads only when the session id differs from the stored one, so the first non-empty id
        // after startup reloads and repeats with the same id do not.
        if (status ==0) {
            String userId = SkyProcessor.getInstance().getSessionId();
            if (webView!=null && !skyUserId.equals(userId)) {
                skyUserId = SkyProcessor.getInstance().getSessionId();
                WFCJavaScriptBridge.launchJSCallBack(webView, "javascript:eventCenter.webViewReload()");
            }
        }
    }

    // 长按回调，直接返回传入的值
    public static boolean handleLongClick(boolean z, View view) {
        return z;
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onPageClose() {
    }

    /**
     * These remaining listener callbacks just delegate to SkyStatusListener's default methods.
     */
    @Override
    public void onCosmosStatusChange(int status, String desc) {
        SkyStatusListener.super.onCosmosStatusChange(status, desc);
    }

    @Override
    public void onImSkyStatusChange(int status, String desc) {
        SkyStatusListener.super.onImSkyStatusChange(status, desc);
    }

    @Override
    public boolean onInterruptFirstLoginCall(boolean b, int i) {
        return SkyStatusListener.super.onInterruptFirstLoginCall(b, i);
    }

    @Override
    public void onNetWorKStatusChange(NetState netState, int i, int i1) {
        SkyStatusListener.super.onNetWorKStatusChange(netState, i, i1);
    }

    @Override
    public void onSkySiteChanged(SkyServerBlock skyServerBlock, SkyServerBlock skyServerBlock1) {
        SkyStatusListener.super.onSkySiteChanged(skyServerBlock, skyServerBlock1);
    }

    @Override
    public void onSpeedStatusChange(int i1, String s) {
        SkyStatusListener.super.onSpeedStatusChange(i1, s);
    }




}
