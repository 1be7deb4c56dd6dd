/*
 * Extends WebView into a shell that loads H5 pages with session headers, routes navigation by URL
 * scheme, shows a local error page when a load fails, and hands downloads to an in-app PDF viewer
 * or the system. Construction runs init, which installs the client wrappers, the settings and the
 * JS bridge objects; showUrl relies on the h5HookClient that init creates. A load through
 * loadUrl(String) first passes the same-URL and UrlAuthListener checks. showUrl then records
 * originalUrl and adds session headers, and loadUrl(String, Map) applies the cache rule before
 * WebView loads. mReactHandler is shared with every IWindJsInterface recorded in
 * mJavascriptInterfaces, and reset rebuilds this state so the view can be reused.
 */
package com.selmetix.shell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.selmetix.init.config.CommonValue;
import com.selmetix.log.log1.Logger;
import com.selmetix.shell.cache.WebViewHelper;
import com.selmetix.shell.delegate.AnnotationDelegate;
import com.selmetix.shell.delegate.H5SharedChromeClient;
import com.selmetix.shell.delegate.IDelegate;
import com.selmetix.shell.h5hook.H5HookClient;
import com.selmetix.shell.h5hook.H5HookJavascriptInterface;
import com.selmetix.shell.h5hook.H5SharedClient;
import com.selmetix.shell.handler.DefaultReactHandler;
import com.selmetix.shell.handler.ReactHandler;
import com.selmetix.shell.helper.SSLDialogUtil;
import com.selmetix.shell.helper.ShellHelper;
import com.selmetix.shell.helper.UrlBlackList;
import com.selmetix.shell.jsintf.IWindJsInterface;
import com.selmetix.shell.jsintf.JSBridge;
import com.selmetix.shell.jsintf.ShellJsInterface;
import com.selmetix.shell.jsintf.WindJsInterface;
import com.selmetix.sky.SkyProcessor;
import app.pinyin.LanguageUtils;

import app.startup.ActivityStack;

import app.init.InitManager;
import app.jump.router.JumpFactory;
import app.log.LogHelper;
import app.trace.log.LogCacheManager;
import app.net.ServerListManager;
import app.util.TextUtil;
import app.device.StringHelper;
import app.http.UrlUtil;
import app.jump.value.ScreenStateManager;
import app.webview.ids.WebShellHelper;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;

public class ShellWebView extends WebView implements DownloadListener {

    public interface IonScrollChangeListener {
        void onScrollChange(int l, int t, int oldl, int oldt);
    }

    /**
     * Receives every onScrollChanged call; only one listener is held at a time, and reset clears
     * it.
     */
    private IonScrollChangeListener ionScrollChangeListener;

    /**
     * Bound to this view in init; showUrl passes it each non-javascript URL before loading.
     */
    private H5HookClient h5HookClient;

    private static final String DEFAULT_PAGE_PATH_BLACK = "file:///android_asset/wind_default_black.html";
    private static final String DEFAULT_PAGE_PATH_WHITE = "file:///android_asset/wind_default.html";
    /**
     * canGoBack matches both error page paths by prefix, because onReceivedError appends errorUrl
     * and errorDesc query parameters to them.
     */
    public final static String ERROR_PAGE_PATH = "file:///android_asset/webErrorPage.html";
    public final static String ERROR_PAGE_PATH_EN = "file:///android_asset/webErrorPage_en.html";
    public ShellJsInterface mShellInterface;
    public WindJsInterface mJsInterface;
    /**
     * Set by DefaultWebViewClient.onReceivedError and reloaded by the refresh bridge action; it
     * stays empty until a load fails.
     */
    public String lastErrorUrl;
    private IDelegate mRefreshDelegate;
    /**
     * First non-empty URL passed to showUrl since construction or the last reset; canGoBack
     * reports false while this URL is shown.
     */
    private String originalUrl;
    /**
     * JS bridge objects keyed by the name they were registered under, kept so setReactHandler can
     * repoint each IWindJsInterface at a new handler.
     */
    private final ConcurrentHashMap<String, Object> mJavascriptInterfaces = new ConcurrentHashMap<>();
    /**
     * The only WebViewClient handed to WebView; setWebViewClient stores the caller's client inside
     * it.
     */
    private final H5SharedClient mViewClientRoot = new H5SharedClient();
    private final H5SharedChromeClient mChromeClientRoot = new H5SharedChromeClient();

    /**
     * Keys set through setBaseParam, kept so reset can remove exactly those entries from the
     * handler's common params.
     */
    private final Map<String, String> commonParamsMapCache = new HashMap<>();

    /**
     * 外接处理器控制，记录页面参数，调用方法等
     */
    public ReactHandler mReactHandler;

    /**
     * PDF文件下载打开
     *
     * @param url 文件下载地址
     * @param name 文件名称
     * @return 返回意图
     */
    private Intent getPdfFileIntent(String url, String name) {
        // 判断url
        if (TextUtils.isEmpty(url)) {
            // A null intent makes startDownLoad return without opening anything.
            return null;
        }
        // 定义Intent
        Intent intent = new Intent();
        // Setting this app's package plus the custom action limits resolution to an activity
        // inside this app.
        intent.setPackage(InitManager.getApplicationContext().getPackageName());
        intent.setAction("android.intent.PDF.Viewer");
        intent.putExtra("URI", url);
        intent.putExtra("pdfAttachName", name);
        intent.putExtra("pdf_download", false);
        return intent;
    }

    public void addDelegate(IDelegate delegate) {
        // A delegate added while mReactHandler is null is dropped; initJSInterface and reset both
        // create the handler before adding the refresh delegate.
        if (mReactHandler != null) {
            mReactHandler.registerDelegate(delegate);
        }
    }

    public interface OnPageFinishedCallBack {
        void onPageFinished();
    }

    private OnPageFinishedCallBack mOnPageFinishedCallBack;

    public void registerOnPageFinishedCallBack(OnPageFinishedCallBack callBack) {
        // The first registration wins: a later callback is ignored until
        // unRegisterOnPageFinishedCallBack or reset clears the slot.
        if (mOnPageFinishedCallBack != null) {
            return;
        }
        this.mOnPageFinishedCallBack = callBack;
    }

    public void unRegisterOnPageFinishedCallBack() {
        if (mOnPageFinishedCallBack != null) {
            mOnPageFinishedCallBack = null;
        }
    }

    public interface UrlAuthListener {
        boolean intercept(String url);
    }

    private UrlAuthListener urlAuthListener;

    public void setUrlAuthListener(UrlAuthListener urlAuthListener) {
        this.urlAuthListener = urlAuthListener;
    }

    public ShellWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each constructor loads WebViewHelper resources for the context before init configures
        // the view.
        WebViewHelper.INSTANCE.loadWebViewResource(getContext());
        init();
    }

    public ShellWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebViewHelper.INSTANCE.loadWebViewResource(getContext());
        init();
    }

    public ShellWebView(Context context) {
        super(context);
        WebViewHelper.INSTANCE.loadWebViewResource(getContext());
        init();
    }

    public void init() {
        h5HookClient = new H5HookClient();
        h5HookClient.bindingHookClient(this);

        // setWebViewClient is overridden, so DefaultWebViewClient becomes the view client inside
        // mViewClientRoot, and the root is what WebView receives.
        setWebViewClient(new DefaultWebViewClient());

        setWebChromeClient(new WebChromeClient() {
            // Full-screen video state: the shown view, its callback, and the decor's UI visibility
            // and orientation, saved so they can be restored on hide.
            private View mCustomView = null;
            private CustomViewCallback mCustomViewCallback = null;
            private int mOriginalSystemUiVisibility = 0;
            private int mOriginalOrientation = 0;

            @Override
            public Bitmap getDefaultVideoPoster() {
                try {
                    // A 1x1 ARGB bitmap replaces the poster WebView draws before a video starts;
                    // if creating it throws, the platform poster is used instead.
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    return super.getDefaultVideoPoster();
                }
            }

            @Override
            public void onHideCustomView() {
                try {
                    // State is restored only when the context is itself an Activity; errors,
                    // including a missing callback, are logged and swallowed.
                    if (getContext() instanceof Activity) {
                        Activity mActivity = (Activity) getContext();
                        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
                        decor.removeView(mCustomView);
                        mCustomView = null;
                        decor.setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                        mActivity.setRequestedOrientation(this.mOriginalOrientation);
                        this.mCustomViewCallback.onCustomViewHidden();
                        this.mCustomViewCallback = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getInstance().logThrowableWithMessage(getClass().getName(), e);
                }

            }

            /**
             * 显示视频view
             * @param view 视频View
             * @param callback CustomViewCallback
             */
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A show request that arrives while a view is already up hides the current view
                // and does not show the new one.
                if (this.mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                Activity mActivity = null;
                try {
                    // The Activity comes from the context directly or from a
                    // MutableContextWrapper's base; any other context returns early, leaving the
                    // view unshown and the callback unused.
                    if (getContext() instanceof Activity) {
                        mActivity = (Activity) ShellWebView.this.getContext();
                    } else if (getContext() instanceof MutableContextWrapper) {
                        MutableContextWrapper mutableContext = (MutableContextWrapper) getContext();
                        if (mutableContext.getBaseContext() instanceof Activity) {
                            mActivity = (Activity) mutableContext.getBaseContext();
                        }
                    }
                    if (mActivity == null) {
                        return;
                    }

                    this.mCustomView = view;
                    this.mCustomViewCallback = callback;
                    FrameLayout mDecorView = (FrameLayout) mActivity.getWindow().getDecorView();
                    // Visibility and orientation are saved before they are changed so
                    // onHideCustomView can put them back.
                    this.mOriginalSystemUiVisibility = mDecorView.getSystemUiVisibility();
                    this.mOriginalOrientation = mActivity.getRequestedOrientation();
                    // -1 by -1 is MATCH_PARENT in both directions, so the video covers the whole
                    // decor view.
                    mDecorView.addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
                    mDecorView.setSystemUiVisibility(3846);
                    mActivity.setRequestedOrientation(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getInstance().logThrowableWithMessage(getClass().getName(), e);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // JS console output goes to LogCacheManager only while
                // ScreenStateManager.switchLogo is set; the super result is returned either way.
                if (ScreenStateManager.switchLogo) {
                    LogCacheManager.INSTANCE.logAndChain("WebView", "consoleMessage=" + consoleMessage.message());
                }

                return super.onConsoleMessage(consoleMessage);
            }
        });

        setVerticalScrollBarEnabled(false);

        setDownloadListener(this);

        setHorizontalScrollBarEnabled(false);

        WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("UTF-8");

        // 设置 WebView 文字大小默认为100%
        settings.setTextZoom(100);
        settings.setDomStorageEnabled(true);
        // The user agent becomes the default string with WebShellHelper.getSessionCacheKey()
        // appended directly, with no separator.
        settings
                .setUserAgentString(settings.getUserAgentString() +
                        WebShellHelper.getSessionCacheKey());
        settings.setJavaScriptEnabled(true);
        // H5缓存
        settings.setDatabaseEnabled(true);
        // 设置加载图片
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        // 保存缓存文件
        String appCacheDir = getContext().getApplicationContext()
                .getCacheDir().getPath();
        // The path is the application's cache dir, so every instance points at the same directory.
        settings.setAppCachePath(appCacheDir);
        // 设置是否允许访问文件数据
        settings.setAllowFileAccess(true);
        // 设置存储是否打开
        settings.setAppCacheEnabled(true);
        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置应用缓存容量
        settings.setAppCacheMaxSize(1024 * 1024 * 1000);
        // 设置宽度
        settings.setUseWideViewPort(true);

        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        initJSInterface();
    }

    public void initJSInterface() {
        mShellInterface = new ShellJsInterface();
        mJsInterface = new WindJsInterface();
        // The handler is created before the two addJavascriptInterface calls so the overridden
        // method can pass it to each IWindJsInterface.
        mReactHandler = new DefaultReactHandler(this);
        addJavascriptInterface(mJsInterface, "wdobject");
        addJavascriptInterface(mShellInterface, "windshell");
        // Bridge action refresh: after a failed load it clears history and reloads the failing URL
        // on the UI thread, so the error page leaves the back stack; with no failure recorded it
        // does nothing.
        mRefreshDelegate = new AnnotationDelegate() {
            @JSBridge(action = "refresh")
            public void refresh() {
                if (!TextUtils.isEmpty(lastErrorUrl)) {
                    ThreadUtils.runOnUiThread(()-> {
                        ShellWebView.this.clearHistory();
                        ShellWebView.this.loadUrl(lastErrorUrl);
                    });
                }
            }
        };
        addDelegate(mRefreshDelegate);
    }

    /**
     * 返回重写，JS界面返回事件逻辑
     */
    @Override
    public boolean canGoBack() {
        // While the first URL shown is current, back is reported unavailable even if history holds
        // earlier entries.
        if (TextUtil.isSameIgnoreCase(getUrl(), originalUrl)) {
            return false;
        }

        // On the error page for the current language, two history steps are required instead of
        // one; prefix matching covers the query string that onReceivedError appends.
        int step = -1;
        if (LanguageUtils.isEnglish()) {
            step = !TextUtils.isEmpty(getUrl()) && getUrl().startsWith(ERROR_PAGE_PATH_EN) ? -2 : -1;
        } else {
            step = !TextUtils.isEmpty(getUrl()) && getUrl().startsWith(ERROR_PAGE_PATH) ? -2 : -1;
        }
        return super.canGoBackOrForward(step);
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    public void clearOldPageInfo() {
        try {
            // Loads the blank asset page for the current style through the two-argument loadUrl.
            // That call skips the same-URL check, UrlAuthListener and showUrl, so originalUrl and
            // the session headers are left untouched.
            if (CommonValue.styleType == CommonValue.StyleType.STYLE_WHITE) {
                loadUrl(DEFAULT_PAGE_PATH_WHITE, new HashMap<>());
            } else {
                loadUrl(DEFAULT_PAGE_PATH_BLACK, new HashMap<>());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置公共参数
     * @param key 键
     * @param value 值
     */
    public void setBaseParam(String key, String value) {
        // With no handler, the parameter is neither stored nor cached.
        if (mReactHandler != null) {
            commonParamsMapCache.put(key, value);
            mReactHandler.getCommonParams().put(key, value);
        }
    }
    public void setIonScrollChangeListener(IonScrollChangeListener ionScrollChangeListener) {
        this.ionScrollChangeListener = ionScrollChangeListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (ionScrollChangeListener != null) {
            ionScrollChangeListener.onScrollChange(l, t, oldl, oldt);
        }
    }

    public void showUrl(String postUrl) {
        if (postUrl == null) {
            return;
        }
        // Any URL containing javascript: anywhere goes straight to WebView, skipping the hook
        // client, the headers, originalUrl and the cache rule.
        if (postUrl.contains("javascript:")) {
            super.loadUrl(postUrl);
            return;
        }

        h5HookClient.setHtmlUrl(postUrl);

        // 请求头参数
        Map<String, String> extraHeaders = new HashMap<>();

        // 会话ID
        extraHeaders.put(StringHelper.getSessionIdKey(), "" + SkyProcessor.getInstance().getSessionId());
        // The same session id is sent under both header keys.
        extraHeaders.put(StringHelper.getSessionIdKeyAlt(), "" + SkyProcessor.getInstance().getSessionId());

        LogCacheManager.INSTANCE.logAndChain("WebView", "showUrl + " + postUrl);
        // Only the first URL after construction or reset is recorded; reset clears it.
        if (TextUtils.isEmpty(originalUrl)) {
            originalUrl = postUrl;
        }
        if (!TextUtils.isEmpty(postUrl) && postUrl.startsWith("http://")) {
            LogHelper.error("HTTP", "当前为HTTP请求，建议更换为HTTPS请求：" + postUrl);
        }
        // Resolves to the overridden two-argument loadUrl, which applies the cache rule.
        loadUrl(postUrl, extraHeaders);
    }

    /**
     * 是否安装对应APP应用
     *
     * @param intent 意图
     * @return 返回结果
     */
    public boolean isInstalled(Intent intent) {
        // True when at least one activity resolves the intent.
        return getContext().getPackageManager().queryIntentActivities(intent,
                64).size() > 0;
    }

    public boolean isSchemeUrl(String url) {
        // 检测是否为自定义scheme（匹配scheme://）
        final String regex = "^(?!file).+://.+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);
        return m.matches();
    }

    public void startPeacall(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starts the activity from the view's context; a failure, such as no app handling the
            // URL, is only printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 启动第三方SCHEME协议
     *
     * @param url 协议地址
     */
    public void startThirdParty(String url) {
        try {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(Uri.parse(url));
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity; a failure
            // shows an app-not-installed toast.
            getContext().getApplicationContext().startActivity(it);
        } catch (Exception e) {
            ToastUtils.showShort("应用未安装，请安装后重试。");
            e.printStackTrace();
        }

    }

    /**
     * 跳转某个app 某个action，未安装时通知页面跳转下载
     */
    public void startMoney(String url, String action) {
        if(url == null) {
            return;
        }
        url = url.toLowerCase();
        action = action == null ? "" : action;
        Uri uri = Uri.parse(url + "://?action=" + action);
        Intent it = new Intent();
        it.setData(uri);
        // If nothing resolves, the page's gotoDownLoadForArd is called with the lowercased url,
        // escaped into a JS string literal by JSONObject.quote.
        if (isInstalled(it)) {
            getContext().startActivity(it);
        } else {
            evaluateJavascript("gotoDownLoadForArd(" + JSONObject.quote(url) + ")", null);
        }
    }

    /**
     * 下载开始回调
     * @param url 下载地址
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        LogHelper.info("ShellWebView", "onDownloadStart");
        // The file name is derived from Content-Disposition before the download is routed.
        startDownLoad(url, contentLength, getDownLoadName(contentDisposition));
    }

    /**
     * 获取下载文件名称
     *
     * @param contentDisposition 文件描述信息
     * @return 返回文件名称
     */
    private String getDownLoadName(String contentDisposition) {
        String fileName = "";
        try {
            if (!TextUtils.isEmpty(contentDisposition)) {
                // Takes everything after the first = with quotes removed; attachment;
                // filename="a.pdf" yields a.pdf.
                int indexSet = contentDisposition.indexOf("=");
                if (indexSet >= 0) {
                    fileName = contentDisposition.substring(indexSet + 1).
                            replaceAll("\"", "");
                    props : {
                        // When the first and last underscores are exactly 9 apart, the text from
                        // the first underscore up to the last is removed. For example,
                        // a_12345678_b.pdf removes _12345678 and gives a_b.pdf. Any other spacing,
                        // or no underscore at all (both indexes -1, difference 0), leaves the name
                        // unchanged.
                        int indexS = fileName.indexOf("_");
                        int indexL = fileName.lastIndexOf("_");
                        if (indexL - indexS != 9) {
                            break props;
                        }
                        String removed = fileName.substring(indexS, indexL);
                        fileName = fileName.replaceAll(removed, "");
                    }
                }
                // 解码文件名
                fileName = URLDecoder.decode(fileName, "UTF-8");
            }
            // 解码文件名
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (Exception e) {
        }
        // Any exception, such as a malformed % escape in URLDecoder.decode, leaves the name as
        // last assigned; an empty header yields an empty name.
        return fileName;
    }


    /**
     * 打开文件下载逻辑
     * @param url 地址
     * @param contentLength 文件大小
     * @param originFileName 文件名称
     */
    public void startDownLoad(String url, long contentLength, String originFileName) {
        // Names ending in .pdf have every " UTF-8''" sequence removed and open in the in-app
        // viewer through ActivityStack; other files open with ACTION_VIEW on the URL.
        if (TextUtil.endsWithIgnoreCase(originFileName, ".pdf")) {
            originFileName = originFileName.replace(" UTF-8''", "");
            Intent intent = getPdfFileIntent(url, originFileName);
            if (intent == null) {
                return;
            }
            // 下载文件方式
            ActivityStack.startActivity(intent);
        } else {
            Uri uri = Uri.parse(url);
            try {
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // A failure to start is printed and ignored.
                getContext().startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Deprecated
    public void setNeedParamers(boolean flag) {

    }

    public boolean isNeedScroll(int deltaX, int deltaY, int frameWidth, int frameHeight) {
        // Right edge: scroll offset plus width reaches the content range, e.g. scrollX 1080 +
        // width 1080 >= range 2160, so a positive deltaX returns false.
        int i = (getScrollX() + getWidth());
        if (i >= computeHorizontalScrollRange() && deltaX > 0) {
            return false;
        }
        // Left edge: at scrollX 0 a negative deltaX returns false; every other case, vertical
        // movement included, returns true.
        if (getScrollX() == 0 && deltaX < 0) {
            return false;
        }

        return true;

    }

    /**
     * Installed by init as the view client inside mViewClientRoot; handles load errors, URL
     * routing, SSL errors and page lifecycle callbacks.
     */
    public class DefaultWebViewClient extends WebViewClient {


        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogHelper.error("ShellWebView", "Received Error errorCode is: " + errorCode + " errorUrl is: " +
                    failingUrl + " Description is: " + description);
            // errorCode -1 returns early, so no error page is shown and lastErrorUrl is left
            // unchanged.
            if (errorCode == -1) {
                return;
            }
            view.stopLoading();
            // Recorded so the refresh bridge action can reload it.
            lastErrorUrl = failingUrl;
            String errMsg = LanguageUtils.isEnglish() ? ERROR_PAGE_PATH_EN + "?errorUrl=%s&errorDesc=%s" : ERROR_PAGE_PATH + "?errorUrl=%s&errorDesc=%s";
            try {
                view.loadUrl(String.format(errMsg, URLEncoder.encode(failingUrl, "UTF-8"), description));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 黑名单
            if (UrlBlackList.checkBlackList(url)) {
                // A blacklisted URL is consumed, so nothing loads.
                return true;
            }
             /* HTTP 拦截 */
            if (UrlUtil.isHttpUrl(url)) {
                // An HTTP URL ending in columnDetail?columnSign=bD, or one
                // ServerListManager.isPeacallHost accepts, is substituted into an openurl JSON
                // template and passed to JumpFactory. JumpFactory's result decides whether
                // WebView's own load is blocked.
                if (url.endsWith("columnDetail?columnSign=bD")) {
                    // 内部BRIDGE 调用外部协议
                    String window = "{\"operate\":\"openurl\",\"data\":{\"url\":\"finalurl\",\"functionid\":922601750003}}".replace("finalurl", url);
                    // The opened page receives backToMainLaunch set to true in its bundle.
                    return JumpFactory.INSTANCE.jump(ShellWebView.this.getContext() , window, "webshell", bundle->bundle.putBoolean("backToMainLaunch", true));
                } else {
                    if (ServerListManager.isPeacallHost(url)) {
                        // 内部BRIDGE 调用外部协议
                        String window = "{\"operate\":\"openurl\",\"data\":{\"url\":\"finalurl\",\"functionid\":922601750003}}".replace("finalurl", url);
                        return JumpFactory.INSTANCE.jump(ShellWebView.this.getContext() , window, "webshell", bundle->bundle.putBoolean("backToMainLaunch", true));
                    }
                }
                // Other HTTP URLs load in this WebView.
                return false;
            }
            /* 电话拦截 */
            else if (url.startsWith("tel:")) {
                // tel: opens the dialer with the number filled in; it does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                getContext().startActivity(intent);
                return true;
            }
            /* 短信拦截 */
            else if (url.startsWith("sms:")) {
                ShellHelper.processSMS(getContext(), url);
                return true;
            } else if (url.startsWith("moneymasterfree://")) {
                startMoney(url, null);
                return true;
            } else if (url.toLowerCase().startsWith("peacallshare://")) {
                // The whole URL is lowercased before launch, path and query included.
                startPeacall(url.toLowerCase());
                return true;
            } else if (isSchemeUrl(url)) {
                startThirdParty(url);
                return true;
            } else {
                // Anything else, such as a file: URL, falls back to the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @SuppressLint("WebViewClientOnReceivedSslError")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            String url = ShellWebView.this.getUrl();
            // When H5HookJavascriptInterface.intercept accepts the current page URL, the load
            // continues with no dialog. Otherwise SSLDialogUtil handles the error, and its
            // callback continues the load through the original handler.
            if (url != null && H5HookJavascriptInterface.intercept(url)) {
                handler.proceed();
                return;
            }
            SSLDialogUtil.handleSslError(view, handler, error, new Function1<SslErrorHandler, Void>() {
                @Override
                public Void invoke(SslErrorHandler sslErrorHandler) {
                    handler.proceed();
                    return null;
                }
            });
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Notifies the single callback from registerOnPageFinishedCallBack, if one is set, for
            // each page WebView reports finished, error and blank pages included.
            if (mOnPageFinishedCallBack != null) {
                mOnPageFinishedCallBack.onPageFinished();
            }
            LogCacheManager.INSTANCE.logAndChain("WebView", "onPageFinished");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogCacheManager.INSTANCE.logAndChain("WebView", "onPageStarted");

        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Each object is wired to the handler current at registration and recorded by name;
        // registering the same name again replaces the stored entry.
        super.addJavascriptInterface(object, name);
        if (object instanceof IWindJsInterface) {
            ((IWindJsInterface) object).setShellProxy(mReactHandler);
        }
        mJavascriptInterfaces.put(name, object);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // H5SharedClient instances are chained as the next client, and any other client becomes
        // the root's view client; WebView itself receives only mViewClientRoot.
        if (client instanceof H5SharedClient) {
            mViewClientRoot.setNextH5Client((H5SharedClient) client);
        } else {
            mViewClientRoot.setViewClient(client);
        }
        super.setWebViewClient(mViewClientRoot);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // WebView receives only mChromeClientRoot; the caller's client is stored inside it.
        mChromeClientRoot.setViewClient(client);
        super.setWebChromeClient(mChromeClientRoot);
    }

    @Override
    public void loadUrl(String url) {
        // Skips loading the URL already shown; a null url also equals a null getUrl.
        if (Objects.equals(url, getUrl())) {
            return;
        }
        // A listener that returns true cancels the load.
        if (urlAuthListener != null && urlAuthListener.intercept(url)) {
            return;
        }
        showUrl(url);
    }

    public ReactHandler getReactHandler() {
        return mReactHandler;
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        // URLs marked by ShellInit's config set the cache mode to LOAD_DEFAULT; other URLs keep
        // whatever mode is already set.
        if (ShellInit.getShellConfig().isHttpCacheBlackUrl(url)) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        super.loadUrl(url, extraHeaders);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogCacheManager.INSTANCE.logAndChain("WebView", "onConfigurationChanged");
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogCacheManager.INSTANCE.logAndChain("WebView", "onSizeChanged");
    }
    public void setReactHandler (ReactHandler handler) {
        // 其他参数依旧传递
        if (mReactHandler != null) {
            // The old handler's common params are copied into the new one before the swap, so
            // values set through setBaseParam carry over.
            handler.getCommonParams().putAll(mReactHandler.getCommonParams());
        }
        mReactHandler = handler;
        // 更新指针
        for (Object object : mJavascriptInterfaces.values()) {
            if (object instanceof IWindJsInterface) {
                ((IWindJsInterface) object).setShellProxy(handler);
            }
        }
    }

    public void reset() {
        // Returns the view to a reusable state: clears the listeners and originalUrl, stops the
        // current load and shows the blank page.
        originalUrl = null;
        urlAuthListener = null;
        ionScrollChangeListener = null;
        stopLoading();
        clearOldPageInfo();
        unRegisterOnPageFinishedCallBack();
        // Drops the chained H5 client and the chrome client; the DefaultWebViewClient stored as
        // the root's view client stays in place.
        mViewClientRoot.setNextH5Client(null);
        mChromeClientRoot.setViewClient(null);
        // Removes the setBaseParam keys from the old handler's map before it is replaced;
        // commonParamsMapCache itself keeps those keys.
        if (mReactHandler != null) {
            // 移除缓存的信息
            Set<String> iter = commonParamsMapCache.keySet();
            for (String key : iter) {
                mReactHandler.getCommonParams().remove(key);
            }
        }
        // The new handler is created before the bridge objects are re-added so each one receives
        // it, and the refresh delegate is registered on it.
        mReactHandler = new DefaultReactHandler(this);
        addDelegate(mRefreshDelegate);
        // Afterwards only the two built-in bridge objects are recorded, so later setReactHandler
        // calls repoint just these.
        mJavascriptInterfaces.clear();
        addJavascriptInterface(mJsInterface, "wdobject");
        addJavascriptInterface(mShellInterface, "windshell");
        // Removes every child view added to this WebView.
        removeAllViews();
    }
}
