/*
 * Answers JavaScript bridge calls from a web page on behalf of ShellDelegate, using the hosting
 * Activity and ShellWebView. The constructor caches user and request fields from the current
 * SkyProcessor auth data into loadPageData, which getInfo, getinfo and getSessionId read later.
 * getsessionid, getuserid and getUserInfo read live auth data instead. Results go back to the page
 * by loading a javascript:callback(...) URL into a web view, and the network path posts that load
 * to the UI thread. The overrides from addDownloadItemUrlWithDetail down to wxshare do nothing or
 * return fixed values.
 */
package com.selmetix.shell.delegate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selmetix.db.CommDao;
import com.selmetix.eagle.useraction.SkyUserAction;
import com.selmetix.init.component.BaseApplication;
import com.selmetix.shell.ShellInit;
import com.selmetix.shell.ShellWebView;
import com.selmetix.shell.model.ActionParamInfo;
import com.selmetix.shell.model.InputReq;
import com.selmetix.shell.model.InputResp;
import com.selmetix.shell.model.LoginResp;
import com.selmetix.shell.model.ShareConfig;
import com.selmetix.shell.model.ShareInfo;
import com.selmetix.shell.model.UserInfo;
import com.selmetix.shell.net.GetSkyDataBo;
import com.selmetix.shell.net.IGetSkyDataBo;
import com.selmetix.shell.net.SkyDataResp;
import com.selmetix.shell.share.ShareEntity;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.BaseHandle;
import com.selmetix.sky.api.data.AuthData;
import com.selmetix.sky.protocol.impl.BaseRequestObjectListener;
import com.selmetix.sky.protocol.model.Token;
import com.selmetix.sky.protocol.processor.InterfaceFactory;

import support.core.content.PermissionCompat;

import base.ui.kit.util.DensityUtil;
import app.res.StringRes;
import app.startup.ActivityStack;
import app.net.ServerNameHolder;
import sky.client.SkyRequestInfo;
import base.app.util.permission.PermissionHelper;
import location.LocationCallback;
import location.LocationUtil;
import app.util.JsonUtil;
import app.util.TextUtil;
import app.util.ToastHelper;
import app.webview.ids.WebShellHelper;
import base.app.core.AppRuntime;
import app.jump.router.JumpRouter;
import app.event.useraction.FunctionIdRegistry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责解析Web发起JavaScript请求
 *
 * @deprecated
 */
@Deprecated
public class DefaultShellDelegate extends ShellDelegate{

    /**
     * Used to start intents, request permissions and post work to the UI thread.
     */
    public Activity mActivity;

    /**
     * Target for JavaScript callbacks. setWebView can swap it, and doSkyData and getInfo skip the
     * callback when it is null.
     */
    public ShellWebView mWebView;

    /**
     * Bridge values keyed by the names the page asks for, filled by initUserData. devicetoken,
     * appversion, softtype and clienttype are stored already wrapped in double quotes so they can
     * be pasted into a JavaScript call. userid, mobile, sessionid and email are stored raw, and
     * getInfo quotes the last two itself. The map stays empty when no auth data exists at
     * construction.
     */
    private Map<String, String> loadPageData = new HashMap<>();

    /**
     * Static, so it holds only the listener of the most recent requestGps call across all
     * instances and keeps that listener reachable.
     */
    private static MyPermissionListener permissionListener;

    /**
     * User data is snapshotted here. Later login changes reach loadPageData only if initUserData
     * is called again.
     */
    public DefaultShellDelegate(final Activity activity, final ShellWebView webView){
        this.mActivity = activity;
        this.mWebView = webView;
        initUserData();
    }

    /**
     * On grant, opens the dialer prefilled with the number; ACTION_DIAL places no call. The denial
     * paths do nothing, so the page gets no feedback.
     */
    private void callPhone(final String phoneStr) {
        try {
            PermissionHelper.requestPermission(mActivity, Manifest.permission.CALL_PHONE,
                    new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGot() {
                    try {
                        String dialUriPrefix = "tel:";
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(dialUriPrefix + phoneStr));
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPermissionDenied(String permission) {

                }

                @Override
                public void onPermissionDeniedAndNeverAskAgain() {

                }
            }, mActivity.getString(StringRes.permission_rationale_call));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doSkyData(final String callback, final SkyDataResp skyDataResp) {
        // Serialized on the calling thread; only the loadUrl is posted, because WebView calls
        // belong on the UI thread. Example: callback onData and a response serializing to {"a":1}
        // load javascript:onData({"a":1}).
        final String jsonResult = JsonUtil.toJson(skyDataResp);
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Checked inside the runnable because the web view may have been cleared between
                // posting and running.
                if (mWebView == null)
                    return;
                mWebView.loadUrl("javascript:" + callback + "(" + jsonResult + ")");
            }
        });
    }
    private AuthData getAuthData() {
        return SkyProcessor.getInstance().getAuthData();
    }
    /**
     * True when at least one activity resolves an intent that carries only the given URL as data,
     * such as a custom-scheme link handled by another app.
     */
    private boolean isInstalledApp(String url) {
        boolean flag;
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        flag = BaseApplication.getInstance().getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER).size() > 0;
        return flag;
    }

    @Override
    public boolean canopenapp(String ios_native) {
        return isInstalledApp(ios_native);
    }

    @Override
    public void getInfo(String loadPageParam, String jsmethod) {
        StringBuffer buffer = new StringBuffer();
        // Both arguments are required; nothing is sent to the page when either one is empty.
        if (TextUtils.isEmpty(jsmethod) || TextUtils.isEmpty(loadPageParam)) {
            return;
        }
        try {

            String[] params = loadPageParam.split(",");
            for (int i = 0; i < params.length; i++) {
                // Keys are used exactly as split, without trimming. A key that is not in the map
                // yields null, which StringBuffer appends as the text null, a valid JavaScript
                // literal.
                String value = loadPageData.get(params[i]);
                // Only these two are quoted here, because initUserData stores them raw. Example:
                // keys userid,sessionid with userid 42 and sessionid abc produce
                // javascript:cb(42,"abc");
                if (value != null && ("sessionid".equals(params[i]) || "email".equals(params[i])))
                    value = "\"" + value + "\"";
                if (i != params.length-1)
                    buffer.append(value).append(",");
                else
                    buffer.append(value);
            }

            if (mWebView == null){
                return;
            }

            mWebView.loadUrl("javascript:" + jsmethod + "(" + buffer.toString() + ");");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getSessionId() {
        // Returns the value cached at construction, unlike getsessionid, which reads the current
        // auth data.
        return loadPageData.get("sessionid");
    }

    @Override
    public void getSkyData(String actionName, String sendData, final String methodName) {

        // Label for the request, passed to getSkyData together with the listener.
        ServerNameHolder name = new ServerNameHolder();
        name.name = "web页面与app交互，调用sky接口";
        SkyRequestInfo requestInfo = ShellInit.getConfig();
        IGetSkyDataBo iGetSkyDataBo = InterfaceFactory.getInterface(IGetSkyDataBo.class, GetSkyDataBo.class,
                null);
        // Name, unit and path from the shell config identify the client, as in initUserData. The
        // page's actionName and sendData are forwarded unchanged.
        iGetSkyDataBo.getSkyData(requestInfo.getName(), requestInfo.getUnit(), requestInfo.getPath(), actionName, sendData, new BaseRequestObjectListener<SkyDataResp>() {
            @Override
            public void onError(com.selmetix.sky.protocol.model.Error error,
                                Token<?> token,
                                BaseHandle handle,
                                Object errorData) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // A string error payload is shown as is; otherwise the Error is converted
                        // to text. The page's callback is not called on failure, only a long toast
                        // is shown on the UI thread.
                        if (errorData instanceof String) {
                            ToastHelper.show(errorData.toString(), Toast.LENGTH_LONG);
                        } else {
                            ToastHelper.show(com.selmetix.sky.protocol.model.Error.ErrorParse.parse2Str(error), Toast.LENGTH_LONG);
                        }

                    }
                });
            }

            @Override
            public void render(SkyDataResp data) {
                // On success the response goes to the page function named by methodName.
                doSkyData(methodName, data);
            }
        }, name);
    }

    @Override
    public String getUserInfo() {
        // Combines cached fields (userid, mobile, email) with live values: the app version, the
        // auth names and the experience flag.
        UserInfo userInfo = new UserInfo();
        userInfo.userid = loadPageData.get("userid");
        userInfo.userphone = loadPageData.get("mobile");
        userInfo.email = loadPageData.get("email");

        AuthData authData = SkyProcessor.getInstance().getAuthData();
        Context context = BaseApplication.getInstance().getBaseContext();
        String appVersionName = "";
        if(context!=null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersionName = packageInfo.versionName;
            } catch (Exception e) {
                // The version falls back to an empty string when the package lookup fails, and
                // also when there is no base context.
                appVersionName = "";
            }
        }
        userInfo.version = appVersionName;

        if (authData != null) {
            userInfo.loginname = authData.loginName;
            userInfo.username = authData.UserName;
            userInfo.isExperience = 1 == authData.IsExperience ? "true" : "false";//0 正常用户，1 体验用户
        }
        String serviceToken = WebShellHelper.getServiceToken();
        // company and amname are set only when their values are non-empty; otherwise they keep
        // whatever UserInfo starts with.
        if (!TextUtils.isEmpty(serviceToken)) {
            userInfo.company = serviceToken;
        }
        String amname = WebShellHelper.getAccountNameOrNull();
        if (!TextUtils.isEmpty(amname)) {
            userInfo.amname = amname;
        }
        return JsonUtil.toJson(userInfo);
    }

    @Override
    public String getdevicetoken() {
        // Returned raw, whereas the devicetoken entry in loadPageData is wrapped in quotes.
        return WebShellHelper.getAccountNameOrEmpty();
    }

    @Override
    public Map<String, String> getinfo(String[] params) {
        // Each requested key gets an entry, null when the key is absent. Values are returned as
        // stored, so pre-quoted ones keep their quotes. A null or empty array gives an empty map.
        Map<String, String> values = new HashMap<>();
        if (params != null && params.length > 0) {
            for (String param : params) {
                values.put(param, loadPageData.get(param));
            }
        }
        return values;
    }

    @Override
    public String getsessionid() {
        String sessionId = null;
        AuthData authData = getAuthData();
        if (authData != null) {
            sessionId = authData.sessionId;
        }
        return sessionId;
    }

    @Override
    public String getuserid() {
        String userId = null;
        AuthData authData = getAuthData();
        if (authData != null) {
            // UserID is converted with String.valueOf. Null is returned only when there is no auth
            // data.
            userId =String.valueOf(authData.UserID);
        }
        return userId;
    }

    public void initUserData() {

        // 用户数据
        AuthData authData = SkyProcessor.getInstance().getAuthData();
        // Without auth data the map is left untouched, so a repeated call keeps the earlier
        // entries.
        if (authData == null)
            return;
        // An empty phone number in the auth data falls back to SkyProcessor's initPhone.
        if (TextUtils.isEmpty(authData.UserPhone)) {
            loadPageData.put("mobile", SkyProcessor.getInstance().initPhone);
        } else {
            loadPageData.put("mobile", authData.UserPhone);
        }

        // Stored unquoted, so getInfo passes it to the page as a bare value.
        loadPageData.put("userid", authData.UserID + "");
        // These four are wrapped in double quotes here so that getInfo can splice them in as
        // JavaScript strings.
        loadPageData.put("devicetoken", "\"" + WebShellHelper.getAccountNameOrEmpty() + "\"");
        SkyRequestInfo requestInfo = ShellInit.getConfig();
        loadPageData.put("appversion", "\"" + requestInfo.getPath() + "\"");
        loadPageData.put("softtype", "\"" + requestInfo.getUnit() + "\"");
        loadPageData.put("clienttype", "\"" + requestInfo.getName() + "\"");
        loadPageData.put("sessionid", authData.sessionId);
        loadPageData.put("email", authData.UserEmail);

    }
    @Override
    public void jumpPage(String version, String nativeAction, String paramJson) {
        // version and nativeAction are ignored, and paramJson is routed the same way as in
        // pagejump. Unlike pagejump, exceptions from the router are not caught here.
        JumpRouter.INSTANCE.jumpWithCallback(mActivity, "pagejump", paramJson, bundle -> bundle.putString("jumpFrom", "webshell"));
    }

    @Override
    public void openapp(String ios_native) {
        // Checked first so that startActivity runs only when some activity can handle the URL.
        if (isInstalledApp(ios_native)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(ios_native));
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void openwebview(String url) {
        Intent it = new Intent();
        // The implicit action is limited to this app's own package, so only an activity of this
        // app can receive it. The URL travels under the stock_commom_url extra.
        it.setAction("wind.android.ConfigSettingActivity");
        it.setPackage((BaseApplication.getInstance().getPackageName()));
        Bundle bundle = new Bundle();
        bundle.putString("stock_commom_url", url);
        it.putExtras(bundle);
        mActivity.startActivity(it);
    }

    @Override
    public void pagejump(String str) {
        try {
            JumpRouter.INSTANCE.jumpWithCallback(mActivity, "pagejump", str, bundle -> bundle.putString("jumpFrom", "webshell"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void popvc() {
        // Behaves the same as popvc2.
        popvc2();
    }
    @Override
    public void popvc2() {

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The view is detached from its parent before it is destroyed. Without a ViewGroup
                // parent it is not destroyed, and the activity finishes either way.
                if (mWebView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                    mWebView.destroy();

                }
                mActivity.finish();
            }

        });

    }

    /**
     * Uses the saved auto-login credentials. The old session is logged out before the new login
     * starts, and the activity stack is refreshed afterwards. Any exception is printed and leaves
     * whatever state was reached so far.
     */
    public void relogin() {
        try {
            CommDao dao = CommDao.getInstance();
            String uid = dao.getValueByKey("_AutoLoginUserName");
            String pwd = dao.getValueByKey("_AutoLoginPassword");
            SkyProcessor.getInstance().logoutSession();
            SkyProcessor.getInstance().loginWithAccount(uid, pwd, true);
            ActivityStack.getInstance().refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestGps(String jscallback) {
        // Without a callback name no permission request is made at all.
        if (TextUtils.isEmpty(jscallback)) {
            return;
        }

        // Replaces the static listener, so the listener of an earlier pending request is no longer
        // held here.
        permissionListener = new MyPermissionListener(mWebView, jscallback);
        String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionHelper.requestPermissions(mActivity, PERMISSIONS_LOCATION, permissionListener, true,
                TextUtil.getStringRes(mActivity, StringRes.permission_rationale_location));
    }

    public void setWebView(ShellWebView webView) {
        this.mWebView = webView;
    }

    @Override
    public void setWebViewHeight(String height) {
        // An empty height gives 0, and a non-numeric one throws NumberFormatException from
        // parseInt. The height is converted with DensityUtil.toPx; the width is the screen width
        // in pixels.
        int h = 0;
        if (!TextUtils.isEmpty(height)) {
            h = Integer.parseInt(height);
        }
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(mActivity.getResources().getDisplayMetrics().widthPixels,
                DensityUtil.toPx(h)));
    }

    @Override
    public void tel(String tel, String data) {
        // The data argument is ignored.
        callPhone(tel);
    }

    @Override
    public void userAction(String actionName, List<ActionParamInfo> action_info) {
        useraction(actionName, action_info);
    }
    @Override
    public void useraction(String action_name, List<ActionParamInfo> action_id_info) {
        // A null list reports a null parameter array. Otherwise each item becomes one ParamItem
        // holding its name and value, in the same order, and an empty list gives a zero-length
        // array.
        SkyUserAction.ParamItem[] pathParams = null;
        if (action_id_info != null) {
            int count = action_id_info.size();
            pathParams = new SkyUserAction.ParamItem[count];
            for (int i = 0; i < count; i++) {
                pathParams[i] = new SkyUserAction.ParamItem(action_id_info.get(i).getParamname(),
                        action_id_info.get(i).getParamvalue());
            }
        }
        FunctionIdRegistry.reportFunctionId(action_name, pathParams);
    }

    /**
     * From here down to wxshare the overrides do nothing: the void ones never invoke the callbacks
     * passed to them, and the others return fixed values.
     */
    @Override
    public int addDownloadItemUrlWithDetail(String url, String fileName, String detail) {
        return 0;
    }

    @Override
    public void addToCalendar(String title, String location, String notes, String startTime, String endTime,
                              String alarm, String repeat, String callback) {

    }

    @Override
    public void addstocks(List<String> stocks, Callback<Boolean> callback) {

    }

    @Override
    public void alertDialog(String message) {

    }

    @Override
    public void back() {

    }

    @Override
    public void close() {

    }

    @Override
    public void closeWeb() {

    }

    @Override
    public void closeWebView() {

    }

    @Override
    public void createAudioPlayer(String playerId, String url, String title, int left, int top, int height,
                                  String cover, int locationType, String callback) {

    }

    @Override
    public void deleteFromCalendar(String eventId, String callback) {

    }

    @Override
    public void extraOperate(String operation, String params, String callback) {

    }

    @Override
    public void getContacts(int requestCode) {

    }

    @Override
    public void getContactsCallback(int requestCode, String contacts) {

    }

    @Override
    public String getData(String key, String scope) {
        return null;
    }

    @Override
    public int getDownloadItemCount(String type) {
        return 0;
    }

    @Override
    public int getFileDownloadState(String url, String fileName) {
        return 0;
    }

    @Override
    public void getTerminalInfo(String callback) {

    }

    @Override
    public String getnickname() {
        return null;
    }

    @Override
    public String getphone() {
        return null;
    }

    @Override
    public String getportrait() {
        return null;
    }

    @Override
    public void input(InputReq req, Callback<InputResp> callback) {

    }

    @Override
    public int isNetworkAvailable() {
        return 0;
    }

    @Override
    public int isWifiAvailable() {
        return 0;
    }

    /**
     * Always reports true.
     */
    @Override
    public boolean isonymous() {
        return true;
    }

    @Override
    public void loadPicture(String url, String callback) {

    }

    @Override
    public void login(Callback<LoginResp> callback) {

    }

    @Override
    public void login(String callback) {

    }

    @Override
    public String network() {
        // A fixed answer that does not depend on the actual connection.
        return "mobile";
    }

    @Override
    public void openDownloadList() {

    }

    @Override
    public void openImageBrowser(String urls) {

    }

    @Override
    public void openWebView(boolean fullScreen, String url, String title) {

    }

    @Override
    public void pdfReader(String url, String title) {

    }

    @Override
    public void playMedia(String url, String title, String cover, String callback, int type) {

    }

    @Override
    public void qqshare(ShareEntity entity) {

    }

    @Override
    public void registerMediaPlayerErrorCode(String callback) {

    }

    @Override
    public void rightMenu(String menu) {

    }

    @Override
    public int saveData(String key, String value, String callback) {
        return 0;
    }

    @Override
    public void setAudioPlayerFrame(int x, int y) {

    }

    @Override
    public void setStatus(String status, String callback) {

    }

    @Override
    public void setW3cThemeRGBColor(String color) {

    }

    @Override
    public void setmultiplepagetitle(String title, String subTitle) {

    }

    @Override
    public void setpagetitle(String title) {

    }

    @Override
    public void share(int type, String content, int flag, String callback) {

    }

    @Override
    public void share(ShareInfo info, Callback<Boolean> callback) {

    }

    @Override
    public void shareconfig(ShareConfig config, ShareInfo info, Callback<Boolean> callback) {

    }

    @Override
    public void showNoticeDetail(String id, String title, String date, String url) {

    }

    @Override
    public void sinashare(ShareEntity entity) {

    }

    @Override
    public void startAudioPlayer(String url, int position) {

    }

    @Override
    public void stopAudioPlayer() {

    }

    @Override
    public void stopMedia(String url) {

    }

    @Override
    public void updateAudioPlayerLocationType(int type) {

    }

    @Override
    public void updateMediaType(String type, String callback) {

    }

    @Override
    public void webSbuscribeDestroy(int id) {

    }

    @Override
    public int webSpeedRequest(int id, String request, String callback) {
        return 0;
    }

    @Override
    public void webSpeedRequestDestroy(int id) {

    }

    @Override
    public void webSubscribe(int id, String request, String callback) {

    }

    @Override
    public int webSubscribeCreate(String callback) {
        return 0;
    }

    @Override
    public void webUnsubscribe(int id) {

    }

    @Override
    public void wxshare(ShareEntity entity) {

    }

    /**
     * Answers requestGps. The page callback receives an empty string on denial, on disabled
     * location or on a failed fix, and lat=…,lon=… on success.
     */
    public static class MyPermissionListener implements PermissionHelper.PermissionCallback {
        /**
         * Weak, so a pending permission or location result does not keep the web view alive. It
         * stays null when no view is given, which makes callWeb do nothing.
         */
        private WeakReference<WebView> webViewRef;
        private String callback;

        public MyPermissionListener(WebView webView, String callback) {
            if (null != webView) {
                webViewRef = new WeakReference<WebView>(webView);
            }

            this.callback = callback;
        }

        /**
         * Wraps the value in single quotes. For example, callback onGps with lat=31.2,lon=121.5
         * loads javascript:onGps('lat=31.2,lon=121.5').
         */
        private void callWeb(String String) {
            if (webViewRef == null || webViewRef.get() == null) {
                return;
            }
            if (TextUtils.isEmpty(callback)) {
                return;
            }

            webViewRef.get().loadUrl("javascript:" + callback + "('" + String + "')");
        }

        @Override
        public void onPermissionDenied(String permission) {
            callWeb("");
        }

        @Override
        public void onPermissionDeniedAndNeverAskAgain() {
            callWeb("");
        }

        @Override
        public void onPermissionGot() {
            // Both location permissions are checked again. If either is missing, the method
            // returns without calling the page.
            int fine = PermissionCompat.checkPermission(
                    AppRuntime.getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            int coarse = PermissionCompat.checkPermission(
                    AppRuntime.getApplicationContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (fine != PackageManager.PERMISSION_GRANTED
                    || coarse != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationUtil locationUtil = LocationUtil.INSTANCE;
            //检测GPS是否开启
            boolean locationEnabled = locationUtil.isLocationEnabled();
            try {
                if (locationEnabled) {
                    // On failure the page is answered with an empty string.
                    locationUtil.getLocation(3000L, new LocationCallback() {
                        @Override
                        public void onLocationFailed(int code, String msg) {
                            callWeb("");
                        }

                        @Override
                        public void onLocationReturned(Location location) {
                            StringBuffer locations = new StringBuffer();
                            locations.append("lat=");
                            locations.append(location.getLatitude());
                            locations.append(",");
                            locations.append("lon=");
                            locations.append(location.getLongitude());
                            callWeb(locations.toString());
                        }
                    });
                } else {
                    callWeb("");
                }
            } catch (Exception e) {
                // An exception raised while starting the location request is printed, and the page
                // gets no answer.
                e.printStackTrace();
            }
        }
    }


}
