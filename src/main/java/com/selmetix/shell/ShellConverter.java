/*
 * Bridges calls from H5 pages in a ShellWebView to native code. Each public method forwards its
 * arguments to the IShellDelegate given to setDelegate, sometimes after parsing JSON strings into
 * model objects, and returns a fixed default when no delegate is set. Asynchronous results come
 * back through Callback objects that turn the value into a script call, either with a JSON
 * argument or with a 1/0 flag, and run it with loadUrl on the WebView passed to the constructor. A
 * separate table from names to MethodCallback lets native code register handlers with
 * registerMethod and fire them with commit.
 */
package com.selmetix.shell;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmetix.shell.delegate.Callback;
import com.selmetix.shell.delegate.DefaultShellDelegate;
import com.selmetix.shell.delegate.IShellDelegate;
import com.selmetix.shell.delegate.MethodCallback;
import com.selmetix.shell.model.ActionParamInfo;
import com.selmetix.shell.model.InputReq;
import com.selmetix.shell.model.InputResp;
import com.selmetix.shell.model.LoginResp;
import com.selmetix.shell.model.ShareConfig;
import com.selmetix.shell.model.ShareInfo;
import com.selmetix.shell.share.ShareEntity;

import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责WebView互调入参、回调结果的解析
 */
public class ShellConverter {

    /**
     * Target of every script callback; each doCallback variant ends in loadUrl on this view.
     */
    private ShellWebView mWebView;
    /**
     * Null until setDelegate is called; every forwarding method checks it and returns its default
     * instead of failing.
     */
    private IShellDelegate mDelegate;
    /**
     * Handlers keyed by method name; registerMethod overwrites an earlier handler with the same
     * name, and commit looks handlers up here.
     */
    private HashMap<String, MethodCallback> mMethodCallbacks = new HashMap<>();
    
    public ShellConverter(ShellWebView wv) {
        this.mWebView = wv;
    }

    /**
     * HTML调用JS的callback方法，多个入参
     *
     * @param callback HTML的回调函数名
     * @param json     JS函数的入参，需要是个标准的JSON格式
     */
    private void doCallback(String callback, String json) {
        // An empty or null callback name means nothing is loaded. For example, callback onDone
        // with json {"ok":1} loads javascript:onDone({"ok":1}); json is inserted unescaped, so it
        // must already be a valid script expression.
        if (!TextUtils.isEmpty(callback)) {
            mWebView.loadUrl("javascript:" + callback + "(" + json + ")");
        }
    }

    /**
     * HTML调用JS的callback方法，单个入参，入参可以是各种类型，框架会转化
     *
     * @param callback HTML的回调函数名
     * @param object   JS函数的入参
     */
    private void doJsonCallback(String callback, Object object) {
        // The object is serialized by JsonUtil.toJson and passed as the single argument through
        // the string overload, so the empty-name check applies.
        doCallback(callback, JsonUtil.toJson(object));
    }

    /**
     * @param callback HTML的回调函数名
     * @param b        JS函数的入参，布尔
     */
    private void doCallback(String callback, boolean b) {
        // boolean类型返回值改为int类型：0,1
        mWebView.loadUrl("javascript:" + callback + "(" + (b ? 1 : 0) + ")");
    }

    /**
     * 解析数组
     */
    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        // Both static parsers delegate to JsonUtil; the instance methods below use parseObject to
        // turn page JSON into models before calling the delegate.
        return JsonUtil.parseArray(text, clazz);
    }

    /**
     * 解析单个对象
     */
    public static <T> T parseObject(String text, Class<T> clazz) {
        return JsonUtil.parseObject(text, clazz);
    }

    public int addDownloadItemUrlWithDetail(String url, String rcid, String s) {
        if (mDelegate != null) {
            return mDelegate.addDownloadItemUrlWithDetail(url, rcid, s);
        }
        // Without a delegate, every int-returning method here returns 0, while the string methods
        // return an empty string or null, depending on the method.
        return 0;
    }

    /**
     * All eight strings pass through unchanged; no parsing or validation happens here.
     */
    public void addToCalendar(String rcid, String st, String et, String w, String n, String d, String rt, String r) {
        if (mDelegate != null) {
            mDelegate.addToCalendar(rcid, st, et, w, n, d, rt, r);
        }
    }

    public void addstocks(String param, final String callback) {
        List<String> windcodeList = new ArrayList<String>();
        try {
            // Expects an object such as {"windcodeList":["A","B"]}, which yields the list [A, B]
            // from each element's toString; a missing key leaves the list empty.
            JSONObject json = JsonUtil.parseJsonObject(param);
            if (json != null && json.containsKey("windcodeList")) {
                JSONArray windcodes = json.getJSONArray("windcodeList");
                for (Object windcode : windcodes) {
                    windcodeList.add(windcode.toString());
                }
            }
        } catch (Exception e) {
            // A parse error is only printed; any elements added before it stay in the list, and
            // the delegate is still called.
            e.printStackTrace();
        }

        if (mDelegate != null) {
            // The reply can arrive whenever the delegate calls back, and loadUrl then runs on that
            // thread, while WebView expects calls from its UI thread.
            mDelegate.addstocks(windcodeList, new Callback<Boolean>() {
                @Override
                public void callback(Boolean result) {
                    // The result is unboxed to pick the boolean overload, so the delegate must
                    // pass true or false, not null; true reaches the script as 1.
                    doCallback(callback, result);
                }
            });
        }
    }

    public boolean canopenapp(String appName) {
        if (mDelegate != null) {
            return mDelegate.canopenapp(appName);
        }
        return false;
    }

    public void castScreenAction(String action) {
        if (mDelegate != null) {
            mDelegate.castScreenAction(action);
        }
    }

    public void closeLandScape() {
        if (mDelegate != null) {
            mDelegate.closeLandScape();
        }
    }

    public void closeWeb() {
        if (mDelegate != null) {
            mDelegate.closeWeb();
        }
    }

    public void popvc() {
        if (mDelegate != null) {
            // Forwards to the delegate's popvc2, not to a method named popvc.
            mDelegate.popvc2();
        }
    }

    public String getAuthAMInfo() {
        if (mDelegate != null) {
            return mDelegate.getAuthAMInfo();
        }
        return "";
    }

    public void getContacts(int type) {
        if (mDelegate != null) {
            mDelegate.getContacts(type);
        }
    }

    public String getData(String key, String userId) {
        if (mDelegate != null) {
            return mDelegate.getData(key, userId);
        }
        return "";
    }

    public int getDownloadItemCount(String s) {
        if (mDelegate != null) {
            return mDelegate.getDownloadItemCount(s);
        }
        return 0;
    }

    public int getFileDownloadState(String download_id, String d) {
        if (mDelegate != null) {
            return mDelegate.getFileDownloadState(download_id, d);
        }
        return 0;
    }

    public String getdevicetoken() {
        if (mDelegate != null) {
            return mDelegate.getdevicetoken();
        }
        return null;
    }

    /**
     * 整合安卓、IOS不同数据
     */
    public String getinfo(String infos) {
        String[] keys = null;
        // An empty or null string leaves keys null; otherwise "model,os" splits into [model, os]
        // with no trimming, so "model, os" gives " os" as the second key.
        if (!TextUtils.isEmpty(infos)) {
            keys = infos.split(",");
        }
        if (mDelegate != null) {
            Map<String, String> map = mDelegate.getinfo(keys);
            // The delegate's map is serialized as JSON, for example {"model":"X"}; a null map or a
            // missing delegate returns null.
            if (map != null) {
                return JsonUtil.toJson(map);
            }
        }
        return null;
    }

    public String getnickname() {
        if (mDelegate != null) {
            return mDelegate.getnickname();
        }
        return null;
    }

    public String getphone() {
        if (mDelegate != null) {
            return mDelegate.getphone();
        }
        return null;
    }

    public String getportrait() {
        if (mDelegate != null) {
            return mDelegate.getportrait();
        }
        return null;
    }

    public String getsessionid() {
        if (mDelegate != null) {
            return mDelegate.getsessionid();
        }
        return null;
    }

    public String getskin() {
        if (mDelegate != null) {
            return mDelegate.getskin();
        }
        return "";
    }

    public String getuserid() {
        if (mDelegate != null) {
            return mDelegate.getuserid();
        }
        return null;
    }

    public void h5Share(int type, String result, String config) {
        // Both strings are required: result is parsed into the ShareEntity itself, and config is
        // stored as its callBack.
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(config)) {
            return;
        }
        ShareEntity entity = ShellConverter.parseObject(result, ShareEntity.class);
        if (entity == null) {
            return;
        }
        entity.platform = type;
        entity.callBack = config;
        if (mDelegate != null) {
            // Type 0 goes to wxshare, 1 to qqshare and 2 to sinashare; any other type is parsed
            // and stamped but then dropped here.
            switch (type) {
                case 0:
                    mDelegate.wxshare(entity);
                    break;
                case 1:
                    mDelegate.qqshare(entity);
                    break;
                case 2:
                    mDelegate.sinashare(entity);
                    break;
            }
        }
    }

    public void input(String inputReq, final String callback) {
        // Parsing happens before the delegate check and its result is passed on as it is; the
        // reply is the InputResp serialized as JSON.
        InputReq req = ShellConverter.parseObject(inputReq, InputReq.class);
        if (mDelegate != null) {
            mDelegate.input(req, new Callback<InputResp>() {
                @Override
                public void callback(InputResp result) {
                    doJsonCallback(callback, result);
                }
            });
        }
    }

    public int isNetworkAvailable() {
        if (mDelegate != null) {
            return mDelegate.isNetworkAvailable();
        }
        return 0;
    }

    public int isWifiAvailable() {
        if (mDelegate != null) {
            return mDelegate.isWifiAvailable();
        }
        return 0;
    }

    public boolean isonymous() {
        if (mDelegate != null) {
            return mDelegate.isonymous();
        }
        // Defaults to true without a delegate, unlike canopenapp, which defaults to false.
        return true;
    }

    public void loadPicture(String url, String download_id) {
        // An empty url or download id returns before reaching the delegate.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(download_id)) {
            return;
        }
        if (mDelegate != null) {
            mDelegate.loadPicture(url, download_id);
        }
    }

    public void login(final String callback) {
        if (mDelegate != null) {
            // The LoginResp goes back as one JSON argument to the named function.
            mDelegate.login(new Callback<LoginResp>() {
                @Override
                public void callback(LoginResp result) {
                    doJsonCallback(callback, result);
                }
            });
        }
    }

    public String network() {
        if (mDelegate != null) {
            return mDelegate.network();
        }
        // Reports mobile, not an empty value, when no delegate is set.
        return "mobile";
    }

    public void openDownloadList() {
        if (mDelegate != null) {
            mDelegate.openDownloadList();
        }
    }

    public void openLandScape() {
        if (mDelegate != null) {
            mDelegate.openLandScape();
        }
    }

    public void openapp(String openAppName) {
        if (mDelegate != null) {
            mDelegate.openapp(openAppName);
        }
    }

    public void openwebview(String result) {
        if (mDelegate != null) {
            mDelegate.openwebview(result);
        }
    }

    public void pagejump(String param) {
        if (mDelegate != null) {
            mDelegate.pagejump(param);
        }
    }

    public void pdfReader(String url, String windcodes) {
       if (mDelegate != null) {
            mDelegate.pdfReader(url, windcodes);
        }
    }

    public void setStatus(String status, String value) {
        if (mDelegate != null) {
            mDelegate.setStatus(status, value);
        }
    }

    public void setmultiplepagetitle(String title, String parent) {
        if (mDelegate != null) {
            mDelegate.setmultiplepagetitle(title, parent);
        }
    }

    public void setpagetitle(String title) {
        if (mDelegate != null) {
            mDelegate.setpagetitle(title);
        }
    }

    public int saveData(String key, String data, String userId) {
        if (mDelegate != null) {
            return mDelegate.saveData(key, data, userId);
        }
        return 0;
    }

    /**
     * 分享
     *
     * @param param 入参JSON
     * @param callback 回调函数名
     */
    public void share(String param, final String callback) {
        // This overload reads its parameters from JSON and replies 1 or 0 through callback; the
        // int overload below forwards its fields directly and sends no reply.
        ShareInfo info = ShellConverter.parseObject(param, ShareInfo.class);
        if (mDelegate != null) {
            mDelegate.share(info, new Callback<Boolean>() {
                @Override
                public void callback(Boolean result) {
                    doCallback(callback, result);
                }
            });
        }
    }

    /**
     * 分享
     *
     * @param type     分享类型
     * @param platform 平台类型
     */
    public void share(int platform, String title, int type, String desc) {
        if (mDelegate != null) {
            mDelegate.share(platform, title, type, desc);
        }
    }

    public void shareconfig(String platform, String shareinfo, final String callback) {
        // The platform string is parsed as a ShareConfig, not used as a plain name; both parses
        // happen even without a delegate.
        ShareConfig config = ShellConverter.parseObject(platform, ShareConfig.class);
        ShareInfo info = ShellConverter.parseObject(shareinfo, ShareInfo.class);
        if (mDelegate != null) {
            mDelegate.shareconfig(config, info, new Callback<Boolean>() {
                @Override
                public void callback(Boolean result) {
                    doCallback(callback, result);
                }
            });
        }
    }

    public void stopMedia(String rcid) {
        if (mDelegate != null) {
            mDelegate.stopMedia(rcid);
        }
    }

    public void playMedia(String rcid, String windcode, String ip, String port, int type) {
        if (mDelegate != null) {
            mDelegate.playMedia(rcid, windcode, ip, port, type);
        }
    }

    public void registerMediaPlayerErrorCode(String url) {
        if (mDelegate != null) {
            mDelegate.registerMediaPlayerErrorCode(url);
        }
    }

    public void tel(String tel, String type) {
        if (mDelegate != null) {
            mDelegate.tel(tel, type);
        }
    }

    /**
     * Takes a list that is already built, unlike the methods above that parse JSON strings.
     */
    public void useraction(String action, List<ActionParamInfo> paramInfos) {
        if (mDelegate != null) {
            mDelegate.useraction(action, paramInfos);
        }
    }

    /**
     * 原生和web的互调方法
     * @param methodName 方法名
     * @param methodCallback 回调
     */
    public void registerMethod(String methodName, MethodCallback methodCallback) {
        // A later registration with the same name replaces the earlier handler; HashMap also
        // accepts null as a name.
        mMethodCallbacks.put(methodName, methodCallback);
    }

    /**
     * 取消原生和web的互调方法
     * @param methodName 方法名
     */
    public void removeMethod(String methodName) {
        mMethodCallbacks.remove(methodName);
    }

    /**
     * @param methodName 方法名
     * @param data 数据
     */
    public void commit(String methodName, Object... data) {
        // Unknown or removed names are ignored without error; the handler receives data as the
        // varargs array, which is empty when no data is given.
        MethodCallback methodCallback = mMethodCallbacks.get(methodName);
        if (methodCallback != null) {
            methodCallback.command(data);
        }
    }

    public void webShare(int type, String title, String desc, String url, int scene) {
        if (mDelegate != null) {
            mDelegate.webShare(type, title, desc, url, scene);
        }
    }

    /**
     * Annotated methods are the ones a WebView exposes to page script when this object is added as
     * a JavaScript interface; script calls them on a WebView background thread, not on the UI
     * thread.
     */
    @JavascriptInterface
    public int webSubscribeCreate(String mode) {
        if (mDelegate != null) {
            return mDelegate.webSubscribeCreate(mode);
        }
        return 0;
    }

    @JavascriptInterface
    public int webSpeedRequest(int subscribeId, String url, String callback) {
        if (mDelegate != null) {
            return mDelegate.webSpeedRequest(subscribeId, url, callback);
        }
        return 0;
    }

    @JavascriptInterface
    public void webSubscribe(int subscribeId, String url, String callback) {
        if (mDelegate != null) {
            mDelegate.webSubscribe(subscribeId, url, callback);
        }
    }

    @JavascriptInterface
    public void webUnsubscribe(int subscribeId) {
        if (mDelegate != null) {
            mDelegate.webUnsubscribe(subscribeId);
        }
    }

    /**
     * Without the JavascriptInterface annotation, this method is not exposed to page script on API
     * level 17 and later.
     */
    public void webSpeedRequestDestroy(int subscribeId) {
        if (mDelegate != null) {
            mDelegate.webSpeedRequestDestroy(subscribeId);
        }
    }

    @JavascriptInterface
    public void webSbuscribeDestroy(int subscribeId) {
        if (mDelegate != null) {
            mDelegate.webSbuscribeDestroy(subscribeId);
        }
    }

    /**
     * Forwards result, url and callback unchanged; any reply to callback is left to the delegate.
     */
    @JavascriptInterface
    public void openWebView(boolean result, String url, String callback) {
        if (mDelegate != null) {
            mDelegate.openWebView(result, url, callback);
        }
    }

    @JavascriptInterface
    public void closeWebView() {
        if (mDelegate != null) {
            mDelegate.closeWebView();
        }
    }

    public void updateMediaType(String type, String url) {
        if (mDelegate != null) {
            mDelegate.updateMediaType(type, url);
        }
    }

    public void setDelegate(IShellDelegate delegate) {
        // Can be swapped at any time; callbacks already handed to the old delegate still reply
        // through this converter's WebView.
        this.mDelegate = delegate;
    }

    public IShellDelegate getDelegate() {
        return mDelegate;
    }

    /**
     * shellreq and shell_Req are separate delegate calls, and both return an empty string without
     * a delegate.
     */
    public String shellreq(String param) {
        if (mDelegate != null) {
            return mDelegate.shellreq(param);
        }
        return "";
    }

    public String shell_Req(String param) {
        if (mDelegate != null) {
            return mDelegate.shell_Req(param);
        }
        return "";
    }

    public void setW3cThemeRGBColor(String color) {
        if (mDelegate != null) {
            mDelegate.setW3cThemeRGBColor(color);
        }
    }

    public void requestGps(String callback) {
        if (mDelegate != null) {
            // The callback name goes to the delegate unchanged; this converter does not wrap it in
            // a reply.
            mDelegate.requestGps(callback);
        }
    }

    public void startAudioPlayer(String url, int playFrequency) {
        if (mDelegate != null) {
            mDelegate.startAudioPlayer(url, playFrequency);
        }
    }

    public void stopAudioPlayer() {
        if (mDelegate != null) {
            mDelegate.stopAudioPlayer();
        }
    }

    public void setAudioPlayerFrame(int x, int y) {
        if (mDelegate != null) {
            mDelegate.setAudioPlayerFrame(x, y);
        }
    }

    public void updateAudioPlayerLocationType(int locationType) {
        if (mDelegate != null) {
            mDelegate.updateAudioPlayerLocationType(locationType);
        }
    }

    public void createAudioPlayer(String type, String url, String title, int x, int y, int radio, String color,
                                        int width, String radioColor) {
        // Position, size and colour values are forwarded unchanged to the delegate.
        if (mDelegate != null) {
            mDelegate.createAudioPlayer(type, url, title, x, y, radio, color, width, radioColor);
        }
    }

    public void rightMenu(String str) {
        if (mDelegate != null) {
            mDelegate.rightMenu(str);
        }
    }

    public void deleteFromCalendar(String windcode, String value) {
        if (mDelegate != null) {
            mDelegate.deleteFromCalendar(windcode, value);
        }
    }

    public void relogin() {
        // Only a DefaultShellDelegate handles relogin; with any other delegate, or with none, the
        // call does nothing.
        if (mDelegate != null && mDelegate instanceof DefaultShellDelegate) {
            ((DefaultShellDelegate) mDelegate).relogin();
        }
    }

}
