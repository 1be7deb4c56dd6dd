/*
 * Adds session headers to HTTP requests made from pages in an Android WebView. enableIntercept
 * puts a script into the page's head that wraps fetch and XMLHttpRequest. Before each request is
 * sent, the script calls getHttpsHeaders through window.ajaxHook. getHttpsHeaders resolves the URL
 * against mHost and asks intercept whether the URL qualifies; if it does, the headers from
 * SkyInitApi are returned as JSON. intercept checks static rules that every instance shares: a
 * global switch, a host keyword, blacklist and whitelist substrings, the session API, a config
 * flag and a cached list of hosts the user authorized.
 */
package com.selmetix.shell.h5hook;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.selmetix.init.iface.IData;
import com.selmetix.log.log1.Logger;
import com.selmetix.shell.ShellInit;
import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.util.LiteCache;

import app.util.ClickFilter;
import app.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class H5HookJavascriptInterface implements IData {
    public static final String URL_AUTH_CODE = "URL_AUTH_CODE";
    /**
     * Shared by all instances and only ever added to. A URL containing an entry is refused
     * headers, but only if the global switch and the host keyword check in intercept did not
     * already accept it.
     */
    private static final List<String> H5_BLACK_LIST_CACHES = new ArrayList<>();
    /**
     * The static block seeds two entries. A URL containing any entry gets headers if the checks
     * before it did not already decide.
     */
    private static final List<String> H5_WHITE_LIST_CACHES = new ArrayList<>();
    /**
     * Only controls the per-URL log lines in getHttpsHeaders. intercept writes its own log lines
     * whatever the level.
     */
    private static Level sLogLevel = Level.LEVEL1;
    private static boolean enableAllHeaders = false;
    /**
     * Filled from LiteCache under URL_AUTH_CODE only while it is empty. Once it is non-empty,
     * later cache changes are not seen unless this field is reset.
     */
    public static String AUTHORIZATION_URLS = "";
    /**
     * Base used to make relative URLs absolute. It stays null until setHost receives a non-empty
     * value.
     */
    private String mHost;

    static {
        H5_WHITE_LIST_CACHES.add("FundInfraWeb");
        H5_WHITE_LIST_CACHES.add("FundCoreWeb");
    }

    public H5HookJavascriptInterface() {

    }

    public static void addBlacklist(String url) {
        H5_BLACK_LIST_CACHES.add(url);
    }

    public static void addWhitelist(String url) {
        H5_WHITE_LIST_CACHES.add(url);
    }

    /**
     * Called by the injected script once for each request, so it must always return JSON text.
     * When the URL is empty or refused, the result is an empty object "{}".
     */
    @JavascriptInterface
    public String getHttpsHeaders(String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(url)) {
                return jsonObject.toJSONString();
            }

            if (mHost != null && !url.startsWith("http")) {
                url = mHost + "/" + url;
            }

            if (intercept(url)) {
                if (sLogLevel == Level.LEVEL2) {
                    Logger.getInstance().logInfo("SkySecurity", "H5 getHttpsHeaders 添加session url=" + url);
                }
                // This map becomes the header set. In send(), the script lets these values
                // override headers the page set itself.
                jsonObject.putAll(SkyInitApi.INSTANCE.buildSessionHeaders(url));
                if (url.contains("strategyservice/app")) {
                    // For URLs containing this path, this one session key is removed and the other
                    // session headers are kept.
                    jsonObject.remove("windsessionid");
                }
            } else {
                if (sLogLevel == Level.LEVEL2) {
                    Logger.getInstance().logInfo("SkySecurity", "H5 getHttpsHeaders 不添加session url=" + url);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, and whatever was collected is still returned, so the
            // script's JSON.parse always gets valid text.
            e.printStackTrace();
            Logger.getInstance().logInfo("SkySecurity", "H5获取session失败 e=" + Log.getStackTraceString(e));
        }
        return jsonObject.toJSONString();
    }

    public void setHost(String mHost) {
        // A null or empty host is ignored, and any earlier host is kept.
        if (mHost == null || mHost.length() == 0) {
            return;
        }

        if (!mHost.startsWith("http")) {
            mHost = "https://" + mHost;
        }

        this.mHost = mHost;
    }

    public static void setLogLevel(Level logLevel) {
        sLogLevel = logLevel;
    }

    /**
     * Returns the live shared list, so changes made through it change what intercept sees.
     */
    public static List<String> getWebBlocklist() {
        return H5_BLACK_LIST_CACHES;
    }

    public static void enableHeadersForAll(boolean enable) {
        enableAllHeaders = enable;
    }

    public enum Level {
        LEVEL1,
        LEVEL2,
    }

    /**
     * The first rule that matches decides, in this order: the global switch, the host keyword, the
     * blacklist, the whitelist, SkyInitApi, the config flag, then the authorized hosts. Because of
     * this order, a host matching the keyword gets headers even when the URL contains a blacklist
     * entry.
     */
    public static boolean intercept(String url) {
        if (enableAllHeaders) {
            Logger.getInstance().logInfo("SkySecurity", "无限制添加Session,url=" + url);
            return true;
        }

        String hitHost = Uri.parse(url).getHost();
        boolean isHitDomain = hitHost != null && TextUtil.containsWithCase(hitHost, "wind", true);
        if (isHitDomain) {
            Logger.getInstance().logInfo("SkySecurity", "Wind域名添加Session,url=" + url);
            return true;
        }

        for (String key : H5_BLACK_LIST_CACHES) {
            if (TextUtil.containsWithCase(url, key, true)) {
                Logger.getInstance().logInfo("SkySecurity", "黑名单不添加Session,url=" + url);
                return false;
            }
        }

        for (String key : H5_WHITE_LIST_CACHES) {
            if (TextUtil.containsWithCase(url, key, true)) {
                Logger.getInstance().logInfo("SkySecurity", "白名单添加Session,url=" + url);
                return true;
            }
        }

        // The session API is only asked about URLs that no list rule has decided.
        if (SkyInitApi.INSTANCE.shouldAttachSession(url)) {
            return true;
        }

        boolean ret = ShellInit.getShellConfig().isEnableH5UrlWhitelist;
        if (!ret) {
            // The log line is written only when ClickFilter.isDoubleClick(-100, 5000L) returns
            // false. The result is false either way.
            if (!ClickFilter.isDoubleClick(-100, 5000L)) {
                Logger.getInstance().logInfo("SkySecurity", "白名单授权功能关闭,不添加Session");
            }
            return false;
        }

        try {
            // 判断用户授权的域名
            if (TextUtils.isEmpty(AUTHORIZATION_URLS)) {
                AUTHORIZATION_URLS = LiteCache.getCache(URL_AUTH_CODE);
            }
            boolean isAddSession;
            Uri uri = Uri.parse(url);
            // The URL's host is checked against the cached authorized-host text. An exception
            // here, or from loading the cache, is swallowed and the method returns false.
            isAddSession = TextUtil.containsWithCase(AUTHORIZATION_URLS, uri.getHost(), true);
            if (isAddSession) {
                Logger.getInstance().logInfo("SkySecurity", "用户授权添加Session,url=" + url);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Script placed in the page head; it routes fetch and XMLHttpRequest headers through getHttpsHeaders
    public static final String INTERCEPT_HEADER = "  <script language=\"JavaScript\">\n" +
            "(function(global, prepareHeaders){\n" +
            "  // const global = window;\n" +
            "  const oFetch = global.fetch;\n" +
            "\n" +
            "  function prepareOpt(opt, headers){\n" +
            "    return {\n" +
            "      ...opt,\n" +
            "      headers: {\n" +
            "        ...(opt && opt.headers),\n" +
            "        ...headers\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "\n" +
            "  function init(prepareHeaders){\n" +
            "    global.fetch = function (url, opt) {\n" +
            "      const headers = prepareHeaders(url);\n" +
            "      const newOpt = prepareOpt(opt, headers);\n" +
            "      return oFetch(url, newOpt);\n" +
            "    };\n" +
            "\n" +
            "    const xmlRequestOpen = global.XMLHttpRequest.prototype.open;\n" +
            "    const xmlRequestSend = global.XMLHttpRequest.prototype.send;\n" +
            "    const xmlSetRequestHeader = global.XMLHttpRequest.prototype.setRequestHeader;\n" +
            "\n" +
            "    global.XMLHttpRequest.prototype.open = function(method, url) {\n" +
            "        this.url = url;\n" +
            "        return xmlRequestOpen.apply(this, [].slice.call(arguments));\n" +
            "    };\n" +
            "\n" +
            "    global.XMLHttpRequest.prototype.setRequestHeader = function(key, value){\n" +
            "      // 先记录下headers，后续统一处理\n" +
            "      if(this.headers == null){\n" +
            "        this.headers = {};\n" +
            "      }\n" +
            "      this.headers[key] = value;\n" +
            "      // return xmlSetRequestHeader.apply(this, [].slice.call(arguments));\n" +
            "    }\n" +
            "\n" +
            "    global.XMLHttpRequest.prototype.send = function() {\n" +
            "      // console.log( arguments );\n" +
            "      const self = this;\n" +
            "      const url = self.url;\n" +
            "      // 合并header, 框架添加的值优先(覆盖)\n" +
            "      const headers = Object.assign({}, this.headers, prepareHeaders(url));\n" +
            "      \n" +
            "      Object.keys(headers).forEach(function(key){\n" +
            "        // this.setRequestHeader(key, headers[key]);\n" +
            "\t\t    xmlSetRequestHeader.apply(self, [key, headers[key]]);\n" +
            "      });\n" +
            "\n" +
            "      return xmlRequestSend.apply(this, [].slice.call(arguments));\n" +
            "    };\n" +
            "  }\n" +
            "\n" +
            "  init(prepareHeaders);" +
            "    })(window, function (url) {\n" +
            "      // 这里添加在发送请求前需要处理的逻辑，目前只支持修改header\n" +
            "      // 返回需要添加的headers，形如{ key1: 'value1', key2: 'value2' }\n" +
            "      return JSON.parse(window.ajaxHook.getHttpsHeaders(url));\n" +
            "    })\n" +
            "\n" +
            "  </script>";

    /**
     * Adds the request-hooking script to raw HTML bytes and returns the re-serialized,
     * pretty-printed document.
     */
    public static String enableIntercept(byte[] data) throws IOException {
        // The bytes are decoded with the platform default charset.
        Document doc = Jsoup.parse(new String(data));
        doc.outputSettings().prettyPrint(true);
        ArrayList<Element> heads = doc.getElementsByTag("head");
        // The script is placed first in the first head element, so it runs before later scripts in
        // the head. With no head, the HTML is returned without the script.
        if (heads.size() > 0) {
            heads.get(0).prepend(INTERCEPT_HEADER);
        }
        return doc.toString();
    }
}
