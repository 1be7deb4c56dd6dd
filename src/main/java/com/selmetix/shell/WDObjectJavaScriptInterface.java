/*
 * Exposes a bridge object whose @JavascriptInterface methods page script in a WebView can call.
 * Nearly every method forwards its arguments to a ShellConverter set through setShellProxy. While
 * none is set, each of those methods does nothing or returns a fixed fallback (0, false, true, ""
 * or null). Phone-call, desktop-share and newer audio actions go through converter.commit with one
 * of the string keys declared at the top, while the rest call a dedicated converter method of the
 * same or a similar name. localLanguage, logWeb and the useraction overload taking a JSON string
 * never touch the converter. The converter field is the only instance state, so setShellProxy must
 * run before any forwarding has an effect.
 */
package com.selmetix.shell;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.selmetix.eagle.useraction.SkyUserAction;
import com.selmetix.shell.model.ActionParamInfo;
import com.selmetix.util.AppLanguageUtils;

import app.event.useraction.FunctionIdRegistry;
import app.log.LogHelper;
import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 注入核心模块，用来处理JS跳转界面事件
 */
@Deprecated
public class WDObjectJavaScriptInterface {
    /**
     * Keys passed as the first argument of converter.commit; because commit receives differently
     * shaped argument lists, this string is what tells the converter which operation the remaining
     * arguments belong to.
     */
    public static final String MAKE_CALL = "makeCall";

    /**
     * Committed together with the type and data strings that minimumWebView receives from script.
     */
    public static final String MINIMUM_WEBVIEW = "minimumWebView";

    public static final String START_AUDIO_PLAYER = "startAudioPlayer";

    public static final String CREATE_AUDIO_PLAYER = "createAudioPlayer";

    /**
     * SIP_REGISTER and SIP_CANCEL are committed with the same six arguments, so only this key
     * separates a registration from a cancellation.
     */
    public static final String SIP_REGISTER = "sipRegister";

    public static final String SIP_CANCEL = "sipCancel";

    public static final String PHONE_STATUS = "getPhoneCallStatus";

    public static final String PHONE_VOLUME = "getPhoneCallVolume";

    public static final String HANDS_FREE = "startHandsFree";

    public static final String STOP_HANDS_FREE = "stopHandsFree";

    public static final String GET_HANDS_FREE_STATUS = "getHandsFreeStatus";

    public static final String START_MUTE = "startMute";

    public static final String STOP_MUTE = "stopMute";

    public static final String GET_MUTE_STATUS = "getMuteStatus";

    /**
     * END_CALL and the call-control keys below are committed with just the script's asyncCode
     * string.
     */
    public static final String END_CALL = "endCall";

    public static final String SHARE_DESKTOP = "launchDeskTopShare";

    public static final String SHARE_CLOSE = "closeDeskTopShare";

    public static final String TRANS_TO_PC = "transToPc";

    /**
     * Receives every forwarded call. It is null until setShellProxy is called, and each forwarding
     * method checks it first, so calls made earlier are dropped or answered with a fallback.
     */
    private ShellConverter converter;

    /**
     * Returns the converter's count, or 0 with no converter, so script cannot tell a missing
     * converter from a real result of 0.
     */
    @JavascriptInterface
    public int addDownloadItemUrlWithDetail(String url, String name, String key) {
        if (converter != null) {
            return converter.addDownloadItemUrlWithDetail(url, name, key);
        }
        return 0;
    }

    @JavascriptInterface
    public void addToCalendar(String title, String start, String end, String remark, String reminder, String colour, String allday, String alarmClock) {
        if (converter != null) {
            converter.addToCalendar(title, start, end, remark, reminder, colour, allday, alarmClock);
        }
    }

    @JavascriptInterface
    public void addstocks(String organcode, String cusno) {
        if (null != converter) {
            converter.addstocks(organcode, cusno);
        }
    }

    /**
     * Falls back to false when no converter is set.
     */
    @JavascriptInterface
    public boolean canopenapp(String url) {
        if (null != converter) {
            return converter.canopenapp(url);
        }
        return false;
    }

    @JavascriptInterface
    public void castScreenAction(final String actionJson) {
        if (converter != null) {
            converter.castScreenAction(actionJson);
        }
    }

    /**
     * Commits SHARE_CLOSE with only the asyncCode; launchDeskTopShare below uses SHARE_DESKTOP
     * with five arguments.
     */
    @JavascriptInterface
    public void closeDeskTopShare(final String asyncCode) {
        if (converter != null) {
            converter.commit(SHARE_CLOSE, asyncCode);
        }
    }

    @JavascriptInterface
    public void closeLandScape() {
        if (converter != null) {
            converter.closeLandScape();
        }
    }

    @JavascriptInterface
    public void closeWeb() {
        if (converter != null) {
            converter.closeWeb();
        }
    }

    @JavascriptInterface
    public void closeWebView() {
        if (converter != null) {
            converter.closeWebView();
        }
    }

    /**
     * Calls the converter's dedicated createAudioPlayer directly. createAudioPlayerNew instead
     * goes through commit with CREATE_AUDIO_PLAYER and inserts timeText between displayRect and
     * locationType, so the two paths hand the converter different argument lists.
     */
    @JavascriptInterface
    public void createAudioPlayer(final String mediaUrl,
                                  final String title,
                                  final String time,
                                  final int start,
                                  final int end,
                                  final int repeat,
                                  final String displayRect,
                                  final int locationType,
                                  final String asyncCode) {
        if (converter != null) {
            converter.createAudioPlayer(mediaUrl, title, time, start, end, repeat, displayRect, locationType, asyncCode);
        }
    }

    @JavascriptInterface
    public void createAudioPlayerNew(final String mediaUrl,
                                     final String title,
                                     final String time,
                                     final int start,
                                     final int end,
                                     final int repeat,
                                     final String displayRect,
                                     final String timeText,
                                     final int locationType,
                                     final String asyncCode) {
        if (converter != null) {
            // Arguments reach commit in exactly this order after the key, so reordering them here
            // changes what the converter reads at each position.
            converter.commit(CREATE_AUDIO_PLAYER, mediaUrl, title, time, start, end, repeat, displayRect, timeText, locationType, asyncCode);
        }
    }

    @JavascriptInterface
    public void deleteFromCalendar(String title, String start) {
        if (converter != null) {
            converter.deleteFromCalendar(title, start);
        }
    }

    @JavascriptInterface
    public void endCall(final String asyncCode) {
        if (converter != null) {
            converter.commit(END_CALL, asyncCode);
        }
    }

    /**
     * Falls back to an empty string, unlike the profile getters further down (getdevicetoken
     * through getuserid), which fall back to null.
     */
    @JavascriptInterface
    public String getAuthAMInfo() {
        if (converter != null) {
            return converter.getAuthAMInfo();
        }
        return "";
    }

    @JavascriptInterface
    public void getContacts(int i) {
        if (converter != null) {
            converter.getContacts(i);
        }
    }

    /**
     * Returns the converter's string for key and category, or "" with no converter; saveData below
     * is the writing counterpart and returns an int.
     */
    @JavascriptInterface
    public String getData(String key, String category) {
        if (converter != null) {
            return converter.getData(key, category);
        }
        return "";
    }

    @JavascriptInterface
    public int getDownloadItemCount(String category) {
        if (converter != null) {
            return converter.getDownloadItemCount(category);
        }
        return 0;
    }

    /**
     * Both name and key are forwarded unchanged; 0 is returned when no converter is set.
     */
    @JavascriptInterface
    public int getFileDownloadState(String name, String key) {
        if (converter != null) {
            return converter.getFileDownloadState(name, key);
        }
        return 0;
    }

    /**
     * getHandsFreeStatus, getMuteStatus, getPhoneCallStatus and getPhoneCallVolume are void to
     * script; each only commits its key plus asyncCode.
     */
    @JavascriptInterface
    public void getHandsFreeStatus(final String asyncCode) {
        if (converter != null) {
            converter.commit(GET_HANDS_FREE_STATUS, asyncCode);
        }
    }

    @JavascriptInterface
    public void getMuteStatus(final String asyncCode) {
        if (converter != null) {
            converter.commit(GET_MUTE_STATUS, asyncCode);
        }
    }

    @JavascriptInterface
    public void getPhoneCallStatus(final String asyncCode) {
        if (converter != null) {
            converter.commit(PHONE_STATUS, asyncCode);
        }
    }

    @JavascriptInterface
    public void getPhoneCallVolume(final String asyncCode) {
        if (converter != null) {
            converter.commit(PHONE_VOLUME, asyncCode);
        }
    }

    /**
     * Returns null to script rather than an empty string when no converter is set.
     */
    @JavascriptInterface
    public String getdevicetoken() {
        if (null != converter)
            return converter.getdevicetoken();
        return null;
    }

    @JavascriptInterface
    public String getinfo(String key) {
        if (null != converter)
            return converter.getinfo(key);
        return null;
    }

    @JavascriptInterface
    public String getnickname() {
        if (null != converter)
            return converter.getnickname();
        return null;
    }

    @JavascriptInterface
    public String getphone() {
        if (null != converter)
            return converter.getphone();
        return null;
    }

    @JavascriptInterface
    public String getportrait() {
        if (null != converter)
            return converter.getportrait();
        return null;
    }

    @JavascriptInterface
    public String getsessionid() {
        if (null != converter)
            return converter.getsessionid();
        return null;
    }

    @JavascriptInterface
    public String getskin() {
        if (null != converter)
            return converter.getskin();
        return null;
    }

    @JavascriptInterface
    public String getuserid() {
        if (null != converter)
            return converter.getuserid();
        return null;
    }

    @JavascriptInterface
    public void html_back() {
    }

    @JavascriptInterface
    public void html_exit() {
    }

    /**
     * Both strings are forwarded unchanged and in order.
     */
    @JavascriptInterface
    public void input(String param, String fuck) {
        if (converter != null) {
            converter.input(param, fuck);
        }
    }

    /**
     * Reports availability as an int rather than a boolean, and 0 when no converter is set.
     */
    @JavascriptInterface
    public int isNetworkAvailable() {
        if (converter != null) {
           return converter.isNetworkAvailable();
        }
        return 0;
    }

    @JavascriptInterface
    public int isWifiAvailable() {
        if (converter != null) {
           return converter.isWifiAvailable();
        }
        return 0;
    }

    /**
     * Falls back to true with no converter, the opposite default from canopenapp's false.
     */
    @JavascriptInterface
    public boolean isonymous() {
        if (null != converter) {
            return converter.isonymous();
        }
        return true;
    }

    /**
     * Commits SHARE_DESKTOP followed by port, immediate, mark, username and desPort in that order.
     */
    @JavascriptInterface
    public void launchDeskTopShare(final String port, final int immediate,
            final int mark, final String username, final String desPort) {
        if (converter != null) {
            converter.commit(SHARE_DESKTOP, port, immediate, mark, username,
                    desPort);
        }
    }

    /**
     * 本地语言
     */
    @JavascriptInterface
    public String localLanguage() {
        // Decided only by AppLanguageUtils.isEnglish, with no converter needed, so any non-English
        // setting is reported as "cn".
        if (AppLanguageUtils.isEnglish()) {
            return "en";
        } else {
            return "cn";
        }
    }

    /**
     * 打印页面输出的log
     */
    @JavascriptInterface
    public void logWeb(String tag, String msg) {
        // Prefixes the page's tag, so tag "pay" is logged under "WebLog_pay"; it works even before
        // setShellProxy.
        LogHelper.info("WebLog_" + tag, msg);
    }

    /**
     * Forwards the url to converter.openapp, the same call openapp below makes with its argument.
     */
    @JavascriptInterface
    public void login(String url) {
        if (null != converter) {
            converter.openapp(url);
        }
    }

    /**
     * Commits MAKE_CALL followed by account, serviceName and asyncCode.
     */
    @JavascriptInterface
    public void makeCall(final String account, final String serviceName,
            final String asyncCode) {
        if (converter != null) {
            converter.commit(MAKE_CALL, account, serviceName, asyncCode);
        }
    }

    @JavascriptInterface
    public void minimumWebView(final String type, final String data) {
        if (converter != null) {
            converter.commit(MINIMUM_WEBVIEW, type, data);
        }
    }

    @JavascriptInterface
    public void openDownloadList() {
        if (converter != null) {
            converter.openDownloadList();
        }
    }

    @JavascriptInterface
    public void openLandScape() {
        if (converter != null) {
            converter.openLandScape();
        }
    }

    /**
     * Forwards the focus flag, title and url in that order; openwebview below takes only a url and
     * calls a separate converter method.
     */
    @JavascriptInterface
    public void openWebView(boolean focus, String title, String url) {
        if (converter != null) {
            converter.openWebView(focus, title, url);
        }
    }

    @JavascriptInterface
    public void openapp(String accaddr) {
        if (null != converter) {
            converter.openapp(accaddr);
        }
    }

    @JavascriptInterface
    public void openwebview(String url) {
        if (null != converter) {
            converter.openwebview(url);
        }
    }

    @JavascriptInterface
    public void pdfReader(String url, String title) {
        if (converter != null) {
            converter.pdfReader(url, title);
        }
    }

    @JavascriptInterface
    public void playMedia(String aa, String title, String timeText, String url,
                          int autoPlay) {
        if (converter != null) {
            converter.playMedia(aa, title, timeText, url, autoPlay);
        }
    }

    /**
     * Calls converter.popvc, exactly as popvc below does.
     */
    @JavascriptInterface
    public void poproot() {
        if (converter != null) {
            converter.popvc();
        }
    }

    @JavascriptInterface
    public void popvc() {
        if (converter != null) {
            converter.popvc();
        }
    }

    @JavascriptInterface
    public void registerMediaPlayerErrorCode(String s) {
        if (converter != null) {
            converter.registerMediaPlayerErrorCode(s);
        }
    }

    @JavascriptInterface
    public void relogin() {
        if (null != converter) {
            converter.relogin();
        }
    }

    @JavascriptInterface
    public void requestGps(String cb) {
        if (converter != null) {
            converter.requestGps(cb);
        }
    }

    /**
     * Forwards the three strings unchanged and falls back to 0.
     */
    @JavascriptInterface
    public int saveData(String a, String b, String c) {
        if (converter != null) {
            return converter.saveData(a, b, c);
        }
        return 0;
    }

    @JavascriptInterface
    public void setAudioPlayerFrame(final int top, final int height) {
        if (converter != null) {
            converter.setAudioPlayerFrame(top, height);
        }
    }

    public void setShellProxy(ShellConverter converter) {
        this.converter = converter;
    }

    /**
     * Forwards both arguments unchanged, like input above.
     */
    @JavascriptInterface
    public void setStatus(String param, String fuck) {
        if (converter != null) {
            converter.setStatus(param, fuck);
        }
    }

    @JavascriptInterface
    public void setW3cThemeRGBColor(String color) {
        if (null != converter) {
            converter.setW3cThemeRGBColor(color);
        }
    }

    @JavascriptInterface
    public void setmultiplepagetitle(String title, String tabType) {
        if (null != converter) {
            converter.setmultiplepagetitle(title, tabType);
        }
    }

    @JavascriptInterface
    public void setpagetitle(String title) {
        if (null != converter) {
            converter.setpagetitle(title);
        }
    }

    @JavascriptInterface
    public void share(String title, String content) {
        if (converter != null) {
            converter.share(title, content);
        }
    }

    /**
     * Goes to the converter's four-argument share overload, not the share(title, content) one used
     * by share above.
     */
    @JavascriptInterface
    public void shareContent(int type, String title, int appId, String url) {
        if (converter != null) {
            converter.share(type, title, appId, url);
        }
    }

    @JavascriptInterface
    public void shareconfig(String title, String content, String sharetype) {
        if (null != converter) {
            converter.shareconfig(title, content, sharetype);
        }
    }

    /**
     * shell_Req and shellreq call two distinct converter methods; both return an empty string with
     * no converter.
     */
    @JavascriptInterface
    public String shell_Req(String body) {
        if (converter != null) {
            return converter.shell_Req(body);
        }
        return "";
    }

    @JavascriptInterface
    public String shellreq(String body) {
        if (converter != null) {
            return converter.shellreq(body);
        }
        return "";
    }

    @JavascriptInterface
    public void sipCancel(final String userId, final String pwd,
            final String server, final int port, final String tlsFlag,
            final String cb) {
        if (converter != null) {
            converter.commit(SIP_CANCEL, userId, pwd, server, port, tlsFlag, cb);
        }
    }

    @JavascriptInterface
    public void sipRegister(final String userId, final String pwd,
            final String server, final int port, final String tlsFlag,
            final String cb) {
        // Same argument order as sipCancel; only the SIP_REGISTER key differs.
        if (converter != null) {
            converter
                    .commit(SIP_REGISTER, userId, pwd, server, port, tlsFlag, cb);
        }
    }

    /**
     * Calls the converter directly, while startAudioPlayerNew commits START_AUDIO_PLAYER with
     * timeText placed between accaddr and autoPlay.
     */
    @JavascriptInterface
    public void startAudioPlayer(final String accaddr, final int autoPlay) {
        if (converter != null) {
            converter.startAudioPlayer(accaddr, autoPlay);
        }
    }

    @JavascriptInterface
    public void startAudioPlayerNew(final String accaddr,
                                    final String timeText,
                                    final int autoPlay) {
        if (converter != null) {
            converter.commit(START_AUDIO_PLAYER, accaddr, timeText, autoPlay);
        }
    }

    @JavascriptInterface
    public void startHandsFree(final String asyncCode) {
        if (converter != null) {
            converter.commit(HANDS_FREE, asyncCode);
        }
    }

    @JavascriptInterface
    public void startMute(final String asyncCode) {
        if (converter != null) {
            converter.commit(START_MUTE, asyncCode);
        }
    }

    /**
     * Stops through the converter's dedicated method and takes no arguments.
     */
    @JavascriptInterface
    public void stopAudioPlayer() {
        if (converter != null) {
            converter.stopAudioPlayer();
        }
    }

    @JavascriptInterface
    public void stopHandsFree(final String asyncCode) {
        if (converter != null) {
            converter.commit(STOP_HANDS_FREE, asyncCode);
        }
    }

    @JavascriptInterface
    public void stopMedia(String aa) {
        if (converter != null) {
            converter.stopMedia(aa);
        }
    }

    @JavascriptInterface
    public void stopMute(final String asyncCode) {
        if (converter != null) {
            converter.commit(STOP_MUTE, asyncCode);
        }
    }

    @JavascriptInterface
    public void tel(String a, String b) {
        if (converter != null) {
            converter.tel(a, b);
        }
    }

    /**
     * Commits TRANS_TO_PC with only the asyncCode.
     */
    @JavascriptInterface
    public void transToPC(final String asyncCode) {
        if (converter != null) {
            converter.commit(TRANS_TO_PC, asyncCode);
        }
    }

    /**
     * 上报埋点
     * @param func Function Id
     */
    @JavascriptInterface
    public void useraction(String func) {
        // Passes a null parameter list to the converter's list overload, so the converter receives
        // the function id alone.
        if (converter != null)
            converter.useraction(func, null);
    }

    /**
     * webSbuscribeDestroy, webSubscribe, webUnsubscribe and webSubscribeCreate forward to
     * converter methods of the same names; only webSubscribeCreate returns a value, 0 with no
     * converter.
     */
    @JavascriptInterface
    public void webSbuscribeDestroy(int ch) {
        if (converter != null)
            converter.webSbuscribeDestroy(ch);
    }

    @JavascriptInterface
    public void webShare(int dest, String desUrl, String local, String title, int type) {
        if (converter != null)
            converter.webShare(dest,  desUrl,  local,  title,type);
    }

    /**
     * Returns the converter's int for this transID, url and params, or 0 with no converter;
     * webSpeedRequestDestroy takes the same transID.
     */
    @JavascriptInterface
    public int webSpeedRequest(int transID,String url,String params) {
        if (converter != null)
           return converter.webSpeedRequest(transID, url, params);

        return 0;
    }
    @JavascriptInterface
    public void webSpeedRequestDestroy(int transID) {
        if (converter != null)
            converter.webSpeedRequestDestroy(transID);
    }
    @JavascriptInterface
    public void webSubscribe(int ch,String eventCode,String reqFunc) {
        if (converter != null)
            converter.webSubscribe(ch, eventCode, reqFunc);

    }
    @JavascriptInterface
    public int webSubscribeCreate(final String mark) {
        if (converter != null)
            return converter.webSubscribeCreate(mark);

        return 0;
    }
    @JavascriptInterface
    public void webUnsubscribe(int ch) {
        if (converter != null)
            converter.webUnsubscribe(ch);
    }

    /**
     * 上报埋点
     *
     * @param func Function Id
     * @param params <code>{"paramName":"paramValue",...}</code>
     */
    @JavascriptInterface
    public void useraction(String func, String params) {
        // The list is created before the try, so it stays empty when parsing yields no object, and
        // the function id is then reported with no parameters.
        List<SkyUserAction.ParamItem> args = new ArrayList<>();
        try {
            // A null result from JsonUtil skips the loop without stopping the report at the end.
            JSONObject jsonObject = JsonUtil.parseJsonObject(params);
            if (jsonObject != null) {
                Set<String> keys = jsonObject.keySet();
                for (String k : keys) {
                    Object o = jsonObject.get(k);
                    // Skips empty keys and null values and stores each value as its toString text.
                    // For {"page":"home","n":3,"x":null} this yields page=home and n=3, and x is
                    // dropped.
                    if (!TextUtils.isEmpty(k) && o != null)
                        args.add(new SkyUserAction.ParamItem(k, o.toString()));
                }
            }
            // Reports straight to FunctionIdRegistry without the converter, so this overload works
            // before setShellProxy; toArray with a zero-length array yields an array sized to the
            // list.
            FunctionIdRegistry.reportFunctionId(func, args.toArray(new SkyUserAction.ParamItem[0]));
        }catch (Exception ignore){}
    }

    /**
     * 上报埋点
     * @param func Function Id
     */
    @JavascriptInterface
    public void useraction(String func, List<ActionParamInfo> params) {
        // Hands the list to the converter unchanged; the single-argument useraction above reaches
        // this same converter method with null.
        if (converter != null)
            converter.useraction(func, params);
    }
}
