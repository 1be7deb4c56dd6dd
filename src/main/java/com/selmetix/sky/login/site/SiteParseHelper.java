/*
 * Obtains recommended server sites for the SiteSelector. Each endpoint for the chosen env is
 * posted to concurrently, and the first response that parses is kept. Its "sky" entries become
 * SkyServerBlock records, which are pushed to the selector and saved in LiteCache under a per-env
 * key. getServerSites bounds the whole fetch with a timeout and falls back to that cache when time
 * runs out. State shared across calls is the static executor and the bundled-JSON cache
 * cachedSitesJson.
 */
package com.selmetix.sky.login.site;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.init.iface.IData;
import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.util.LiteCache;

import app.bridge.AppContext;
import app.login.SkyLogTrace;
import app.sky.site.SiteSelector;
import app.util.JsonUtil;
import app.util.StringUtil;
import app.http.HttpCallback;
import app.http.HttpUtil;
import app.assets.AssetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;

public class SiteParseHelper {

    /**
     * Runs both the outer fetch submitted by getServerSites and the per-URL tasks from invokeAny;
     * each task blocks while waiting for its HTTP callback, so each occupies its own thread.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private static final String TEST_SITES = "https://test.site-service.example/";

    private static final String OUTNET_PROD_SITES = "https://203.0.113.10/";

    private static final String INTRANET_BACKUP_PROD_SITES = "https://203.0.113.11/";

    private static final String INTRANET_BACKUP1_PROD_SITES = "https://203.0.113.12/";
    /**
     * Path appended to every base URL in buildServerUrls.
     */
    private static final String SERVER_SITES_URL = "authsite/querysite/skyServerNode";
    /**
     * Empty or null means the bundled asset has not been loaded; loadSitesJson reads it again on
     * each call until the read yields non-empty text.
     */
    public static String cachedSitesJson = "";

    public static String getSitesJson() {
        return loadSitesJson();
    }

    public static String loadSitesJson() {
        if (TextUtils.isEmpty(cachedSitesJson)) {
            cachedSitesJson = AssetUtils.readAsset("sky_recommend_sites_rsq.json");
        }
        return cachedSitesJson;
    }

    /**
     * Checks run in order and the first match wins, so a server matching both Nanjing and Shanghai
     * keywords becomes NJ. Hong Kong is recognised only through cnName, and anything unmatched
     * falls back to ("NJ", 1). The pair's first value becomes the site flag and its second the
     * block id in fetchAndCacheSites.
     */
    public static Pair<String, Integer> resolveSiteArea(Server serverInfo) {
        // 判断南京 名称含有关键词
        if (StringUtil.containsText(serverInfo.cnName, "南京") ||
                StringUtil.containsText(serverInfo.enName, "Nanjing") ||
                StringUtil.containsText(serverInfo.enName, "nj")) {
            return new Pair<>("NJ", 1);
        }
        // 判断上海 名称含有关键词
        else if (StringUtil.containsText(serverInfo.cnName, "上海") ||
                StringUtil.containsText(serverInfo.enName, "Shanghai") ||
                StringUtil.containsText(serverInfo.enName, "sh")) {
            return new Pair<>("SH", 2);
        }
        // 判断香港 名称含有关键词
        else if (StringUtil.containsText(serverInfo.cnName, "香港")) {
            return new Pair<>("HK1", 4);
        }
        // 默认返回 南京
        return new Pair<>("NJ", 1);
    }

    /**
     * Builds one Callable per URL; each posts terminalType with an empty ip and blocks on a
     * CompletableFuture until the HTTP callback fires. invokeAny returns the result of a task that
     * finishes without throwing. If every task fails, the exception message is logged and null is
     * returned. invokeAny has no timeout of its own, so getServerSites supplies the bound.
     */
    public static ServerResponse fetchRecommendServers(int env) {
        List<String> mock = buildServerUrls(env);
        List<Callable<ServerResponse>> tasks = new ArrayList<>();
        for (String url : mock) {
            Callable<ServerResponse> task = () -> {
                CompletableFuture<ServerResponse> completableFuture = new CompletableFuture<>();
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("terminalType", SkyInitApi.config.getTerminalType());
                jsonRequest.put("ip", "");
                HttpUtil.postJson(url, jsonRequest.toJSONString(), new HttpCallback.StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        completableFuture.completeExceptionally(e);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // When AppContext is enabled and the bundled JSON is non-empty, the
                        // network reply is ignored and the bundled JSON is parsed instead.
                        if (AppContext.INSTANCE.isEnabled() && !TextUtils.isEmpty(getSitesJson())) {
                            ServerResponse serverResponse = JsonUtil.fromJson(getSitesJson(), ServerResponse.class);
                            completableFuture.complete(serverResponse);
                        } else {
                            ServerResponse serverResponse = JsonUtil.fromJson(response, ServerResponse.class);
                            completableFuture.complete(serverResponse);
                        }
                    }
                });
                try {
                    // If the HTTP call failed, get throws, and the rethrow makes invokeAny count
                    // this task as failed and rely on another URL.
                    return completableFuture.get();
                } catch (Exception ex) {
                    throw ex;
                }
            };
            tasks.add(task);
        }
        try {
            ServerResponse result = executor.invokeAny(tasks);
            SkyLogTrace.logDirect("[推荐站点获取]-推荐接口返回:" + JsonUtil.toJson(result));
            return result;
        } catch (Exception e) {
            SkyLogTrace.logDirect("[推荐站点获取]- invokeAny 获取站点失败: " + e.getMessage());
        }

        return null;
    }

    /**
     * env 1 yields the single test URL, and any other value yields the three production URLs in
     * fixed order; for example, env 0 gives three concurrent tasks.
     */
    public static List<String> buildServerUrls(int env) {
        List<String> mock = new ArrayList<>();
        if (env == 1) {
            mock.add(TEST_SITES + SERVER_SITES_URL);
        } else {
            mock.add(OUTNET_PROD_SITES + SERVER_SITES_URL);
            mock.add(INTRANET_BACKUP_PROD_SITES + SERVER_SITES_URL);
            mock.add(INTRANET_BACKUP1_PROD_SITES + SERVER_SITES_URL);
        }
        return mock;
    }

    /**
     * Nothing is converted unless the response is non-null and retCode is exactly 200; otherwise
     * an empty list is returned and neither the selector nor the cache is touched.
     */
    public static List<SkyServerBlock> fetchAndCacheSites(SiteSelector selector, int env) {
        ServerResponse serverResponse = fetchRecommendServers(env);
        List<SkyServerBlock> skyServerSites = new ArrayList<>();
        if (serverResponse != null && serverResponse.retCode == 200) {
            for (Server serverInfo : serverResponse.serverInfoList) {
                // A server with no "web" entry keeps an empty webServer; if there are several, the
                // last "web" entry seen wins.
                String webServer = "";
                for (SiteRes serverInfo1 : serverInfo.serverInfos) {
                    String ipType = serverInfo1.ipType;
                    if ((ipType != null && !ipType.isEmpty())) {
                        if (!serverInfo1.ipType.equals("sky")) {
                            if (serverInfo1.ipType.equals("web")) {
                                webServer = "https://" + serverInfo1.ip;
                            }
                        }
                    }
                }
                // Every "sky" entry yields its own block, so a server listing two sky addresses
                // produces two blocks with the same id, names and webServer.
                for (SiteRes serverInfo1 : serverInfo.serverInfos) {
                    if ("sky".equals(serverInfo1.ipType)) {
                        //站点转换
                        SkyServerBlock skyServerSite = new SkyServerBlock();
                        Pair<String, Integer> result = resolveSiteArea(serverInfo);
                        skyServerSite.id = result.second;
                        skyServerSite.ip = serverInfo1.ip;
                        // A port of "8443" parses to 8443, while an empty, null or non-numeric
                        // port becomes 443; isp falls back to 1 the same way.
                        skyServerSite.port = parseIntOrDefault(serverInfo1.port, 443);
                        skyServerSite.createTime = System.currentTimeMillis();
                        skyServerSite.isp = parseIntOrDefault(serverInfo.isp, 1);
                        skyServerSite.setCnName(serverInfo.cnName);
                        skyServerSite.setEnName(serverInfo.enName);
                        skyServerSite.setReserve(false);
                        skyServerSite.setSiteFlag(result.first);
                        skyServerSite.webServer = webServer;
                        skyServerSite.enable = serverInfo.enable;
                        skyServerSites.add(skyServerSite);
                    }
                }
            }
            SkyLogTrace.logDirect("[推荐站点获取]-服务推荐站点数据缓存至本地");
            // An empty conversion result leaves the selector and the previous cached list
            // unchanged, so an earlier non-empty list stays available as a fallback.
            if (!skyServerSites.isEmpty()) {
                // Fresh network data is passed with false, while the cache fallback in
                // getServerSites passes true.
                selector.setForcedServers(skyServerSites, false);
                LiteCache.saveCacheList("last_server_sites_" + env, skyServerSites);
            }
        }
        return skyServerSites;
    }

    public static List<SkyServerBlock> getServerSites(SiteSelector selector, int env, long timeoutMs) {

        // CompletableFuture, used by fetchRecommendServers, exists only from Android API 24 (N),
        // so older devices get an empty list without any request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return new ArrayList<>();
        }

        try {
            Future<List<SkyServerBlock>> future = executor.submit(() ->
                    fetchAndCacheSites(selector, env)
            );
            // Waits at most timeoutMs; the list from fetchAndCacheSites is never null, so toArray
            // is safe here.
            List<SkyServerBlock> result = future.get(timeoutMs, TimeUnit.MILLISECONDS);
            SkyLogTrace.logDirect("[推荐站点获取]-服务返回站点: " + Arrays.toString(result.toArray()));
            return result;

        } catch (TimeoutException e) {
            // The timed-out task is not cancelled, so it may still finish later and push fresh
            // sites to the selector and the cache after this fallback.
            List<SkyServerBlock> fallback = LiteCache.getCacheList(
                    "last_server_sites_" + env,
                    SkyServerBlock.class
            );

            if (fallback != null && !fallback.isEmpty()) {
                SkyLogTrace.logDirect("[推荐站点获取]-指定时间内(" + timeoutMs +
                        "ms)未获取网络数据,使用上次推荐站点缓存: " + Arrays.toString(fallback.toArray()));
                selector.setForcedServers(fallback, true);
                return fallback;
            }

            SkyLogTrace.logDirect("[推荐站点获取]-指定时间内(" + timeoutMs +
                    "ms)未获取网络数据,也无上次推荐站点缓存");

        } catch (Exception e) {
            SkyLogTrace.logDirect("[推荐站点获取]-站点同步获取异常: " + e.getMessage());
        }

        return new ArrayList<>();
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so all of
     * those return defaultVal; for example, "443 " with a trailing space returns the default.
     */
    public static int parseIntOrDefault(String value, int defaultVal) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Top-level reply shape; retCode defaults to 0, so a reply missing retCode fails the 200 check
     * in fetchAndCacheSites.
     */
    public static class ServerResponse implements IData {
        @JSONField(name = "retCode")
        public int retCode = 0;

        @JSONField(name = "retMsg")
        public String retMsg = "";

        @JSONField(name = "serverInfoList")
        public List<Server> serverInfoList = new ArrayList<>();
    }

    /**
     * One site group; isp is kept as text and parsed to an int later, and cnName and enName feed
     * resolveSiteArea.
     */
    public static class Server implements IData {
        @JSONField(name = "id")
        public int id = 0;

        @JSONField(name = "cnName")
        public String cnName = "";

        @JSONField(name = "enName")
        public String enName = "";

        @JSONField(name = "enDesc")
        public String enDesc = "";

        @JSONField(name = "isp")
        public String isp = "1";

        @JSONField(name = "enable")
        public boolean enable = true;

        @JSONField(name = "serverType")
        public String serverType = "";

        @JSONField(name = "type")
        public String type = "";

        @JSONField(name = "serverInfos")
        public List<SiteRes> serverInfos = new ArrayList<>();
    }

    /**
     * One address of a site group; an ipType of "web" supplies the group's webServer and "sky"
     * produces a SkyServerBlock, with port kept as text.
     */
    public static class SiteRes implements IData {
        @JSONField(name = "ip")
        public String ip = "";

        @JSONField(name = "port")
        public String port = "443";

        @JSONField(name = "ipType")
        public String ipType = "";
    }


}
