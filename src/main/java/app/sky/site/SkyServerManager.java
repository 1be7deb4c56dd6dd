/*
 * Builds and caches the ordered list of servers a login tries, for IPv4 or IPv6 and an optional
 * region. Configured servers are parsed once from XML resources into the static lists. Pool lists,
 * out-sea lists and the last connected server are stored as JSON in LiteCache, and region values
 * are kept in SpUtil. buildServerList joins these sources, shuffleInto randomises each group, and
 * removeDuplicates keeps the first copy, so earlier sources win. parseServers turns address
 * strings into blocks, and resolveIsp fills in ISP data based on the stored sky tag.
 */
package app.sky.site;

import android.content.Context;
import android.text.TextUtils;

import app.net.ServerResourceIds;
import app.login.SkyLogTrace;
import app.util.JsonUtil;
import app.util.SpUtil;
import app.util.StringUtil;

import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.sky.login.site.IpType;
import com.selmetix.sky.utils.ExceptionUtils;
import com.selmetix.sky.utils.NumberUtils;
import com.selmetix.sky.utils.SkyServerXmlReader;
import com.selmetix.util.LiteCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Sky 服务器管理器 - 纯工具类
 * 负责服务器列表管理、IP解析等逻辑
 */
public class SkyServerManager {
    // IPv6 服务器列表缓存，首次使用时从资源解析
    public static List<SkyServerBlock> serverListV6;
    /**
     * Configured IPv4 servers, filled lazily by getServersV4 under the class lock; null until that
     * first call.
     */
    public static List<SkyServerBlock> serverListV4;

    /**
     * Stores the whole list as one JSON array under the v6 or v4 pool key, which getCachedPool
     * reads back.
     */
    public static void savePoolList(boolean isIpv6, List<SkyServerBlock> servers) {
        saveCachedList(isIpv6 ? CacheKeys.KEY_SKY_POOL_LIST_V6 : CacheKeys.KEY_SKY_POOL_LIST_V4, servers);
    }

    /**
     * Returns null when nothing is stored or the stored text is empty, so callers check for null.
     */
    public static List<SkyServerBlock> readCachedList(String cacheKey) {
        String saved = LiteCache.getCache(cacheKey);
        return !TextUtils.isEmpty(saved) ? JsonUtil.fromJsonArray(saved, SkyServerBlock.class) : null;
    }

    /**
     * Always returns a new list, empty when no pool is cached; shuffleInto empties the list it
     * reads.
     */
    public static List<SkyServerBlock> getShuffledPool(boolean ipv6, int loginRegion) {
        List<SkyServerBlock> result = new ArrayList<>();
        List<SkyServerBlock> pool = getCachedPool(ipv6, loginRegion);
        shuffleInto(pool, result);
        return result;
    }

    /**
     * Puts pinned at index 0 of targetList, ahead of existing entries, only when an out-sea server
     * has the same IP. It then appends all out-sea servers in random order. With no stored out-sea
     * list, pinned is not added either.
     */
    public static void addPreferredServers(boolean ipv6, List<SkyServerBlock> targetList, SkyServerBlock pinned) {
        List<SkyServerBlock> outSeaList = getOutSeaList(ipv6);
        if (outSeaList == null || outSeaList.isEmpty()) {
            return;
        }
        if (pinned != null) {
            boolean contains = false;
            for (SkyServerBlock item : outSeaList) {
                if (StringUtil.isSame(item.ip, pinned.ip)) {
                    contains = true;
                    break;
                }
            }
            if (contains) {
                targetList.add(0, pinned);
            }
        }
        shuffleInto(outSeaList, targetList);
    }

    /**
     * After this, getLastConnectedServer returns null for both IP versions until saveLastConnected
     * runs again.
     */
    public static void clearPreAddressCache() {
        LiteCache.deleteCache(CacheKeys.KEY_SKY_ADDRESS_V6);
        LiteCache.deleteCache(CacheKeys.KEY_SKY_ADDRESS_V4);
    }

    public static void saveCachedList(String cacheKey, List<SkyServerBlock> servers) {
        LiteCache.saveCache(cacheKey, JsonUtil.toJsonArray(servers));
    }

    public static List<SkyServerBlock> filterEnabled(List<SkyServerBlock> raw) {
        List<SkyServerBlock> filtered = new ArrayList<>();
        for (SkyServerBlock block : raw) {
            if (block.enable) {
                filtered.add(block);
            }
        }
        return filtered;
    }

    /**
     * Keeps only enabled servers of the requested IP version, in their original order.
     */
    public static List<SkyServerBlock> filterByIpVersion(List<SkyServerBlock> raw, boolean isIpv6) {
        List<SkyServerBlock> filtered = new ArrayList<>();
        for (SkyServerBlock block : raw) {
            if (isIpv6 == block.isIpv6() && block.enable) {
                filtered.add(block);
            }
        }
        return filtered;
    }

    /**
     * Reads the configured list, not the cache; loginRegion 0 keeps every region. orderServers
     * shuffles its own buckets, so the shared static list stays intact.
     */
    public static List<SkyServerBlock> getPoolServers(boolean isIpv6, int loginRegion) {
        List<SkyServerBlock> all = isIpv6 ? getServersV6(SkyInitApi.context) : getServersV4(SkyInitApi.context);
        return new ArrayList<>(orderServers(all, loginRegion));
    }

    /**
     * Drops null entries and entries without a site flag, and keeps the first of any servers that
     * isSameObj treats as equal, preserving order. Because of this, a source's position in
     * buildServerList decides which copy survives. Each candidate is compared against every
     * accepted entry. An empty input comes back as the same instance.
     */
    public static List<SkyServerBlock> removeDuplicates(List<SkyServerBlock> servers) {
        if (servers.isEmpty()) {
            return servers;
        }
        List<SkyServerBlock> unique = new ArrayList<>();
        for (int i = 0; i < servers.size(); i++) {
            SkyServerBlock candidate = servers.get(i);
            if (candidate == null || candidate.getSiteFlag() == null) {
                continue;
            }
            boolean shouldAdd = true;
            for (SkyServerBlock accepted : unique) {
                if (accepted.isSameObj(candidate)) {
                    shouldAdd = false;
                    break;
                }
            }
            if (shouldAdd) {
                unique.add(candidate);
            }
        }
        return unique;
    }

    public static List<SkyServerBlock> filterBySiteFlag(String siteFlag) {
        List<SkyServerBlock> matched = new ArrayList<>();
        for (SkyServerBlock block : getServersByIpType(SiteManager.INSTANCE.isIpv6Available())) {
            if (StringUtil.isSame(siteFlag, block.getSiteFlag())) {
                matched.add(block);
            }
        }
        return matched;
    }

    /**
     * Returns a new list of references to the configured blocks. The dual type includes both
     * versions, v6 first when IPv6 is available and v4 first otherwise. IPV6 gives v6 only, and
     * any other type gives v4 only.
     */
    public static List<SkyServerBlock> getServersByIpType(boolean isIpv6Available) {
        List<SkyServerBlock> candidates = new ArrayList<>();
        SiteManager manager = SiteManager.INSTANCE;
        if (manager.getIpType() == IpType.IPV6_IPV4) {
            if (isIpv6Available) {
                candidates.addAll(getServersV6(SkyInitApi.context));
                candidates.addAll(getServersV4(SkyInitApi.context));
            } else {
                candidates.addAll(getServersV4(SkyInitApi.context));
                candidates.addAll(getServersV6(SkyInitApi.context));
            }
        } else if (manager.getIpType() == IpType.IPV6) {
            candidates.addAll(getServersV6(SkyInitApi.context));
        } else {
            candidates.addAll(getServersV4(SkyInitApi.context));
        }
        return candidates;
    }

    private static class CacheKeys {
        /// V4 IP 地址字符串
        private static final String KEY_SKY_ADDRESS_V4 = "PRE_ADDRESS_STRING_V4";
        /// V6 IP 地址字符串
        private static final String KEY_SKY_ADDRESS_V6 = "PRE_ADDRESS_STRING_V6";

        /// V4 IP 缓存的所有servers
        private static final String KEY_SKY_POOL_LIST_V4 = "skyPoolList_V4";
        /// V6 IP 缓存的所有servers
        private static final String KEY_SKY_POOL_LIST_V6 = "skyPoolList_V6";

        /// V4 位于海外
        private static final String KEY_SKY_OUT_SEA_LIST_V4 = "skyServerList4OutSea_V4";

        /// V6 位于海外
        private static final String KEY_SKY_OUT_SEA_LIST_V6 = "skyServerList4OutSea_V6";

        // Sky 地区码
        private static final String KEY_SKY_REGION_STR = "KEY_SKY_REGION_STR";

        private static final String KEY_SKY_SH_REGION_STR = "KEY_SKY_SH_REGION_STR";
    }

    public static int getRegion() {
        return SpUtil.getDefault().getInt(CacheKeys.KEY_SKY_REGION_STR, -1);
    }

    /**
     * True both for the unsaved default of -1 and for a saved 0.
     */
    public static boolean isRegionUnset() {
        return getRegion() < 1;
    }

    /**
     * Parses the v6 resource on the first call and returns the same shared list afterwards. Being
     * synchronized, concurrent first calls parse only once. Removing items from the returned list
     * changes what every later call sees.
     */
    public static synchronized List<SkyServerBlock> getServersV6(Context context) {
        if (serverListV6 == null) {
            serverListV6 = SkyServerXmlReader.parserSkyServer(context, ServerResourceIds.skyserver_v6);
        }
        return serverListV6;
    }

    public static synchronized List<SkyServerBlock> getServersV4(Context context) {
        if (serverListV4 == null) {
            serverListV4 = SkyServerXmlReader.parserSkyServer(context, ServerResourceIds.skyserver);
        }
        return serverListV4;
    }

    /**
     * loginRegion 0 returns the cached list unfiltered, nulls included. Any other value keeps only
     * non-null blocks with that id. The loop walks backwards so remove(index) skips nothing. For
     * example, ids [1, 4, 1] with region 4 give [4].
     */
    public static List<SkyServerBlock> getCachedPool(boolean isIpv6, int loginRegion) {
        List<SkyServerBlock> cached = readCachedList(isIpv6 ? CacheKeys.KEY_SKY_POOL_LIST_V6 : CacheKeys.KEY_SKY_POOL_LIST_V4);
        if (cached == null) {
            return null;
        }
        if (loginRegion == 0) {
            return cached;
        }
        for (int index = cached.size() - 1; index >= 0; index--) {
            SkyServerBlock block = cached.get(index);
            if (block == null) {
                cached.remove(index);
                continue;
            }
            if (block.getId() != loginRegion) {
                cached.remove(index);
            }
        }
        return cached;
    }

    public static List<SkyServerBlock> getOutSeaList(boolean isIpv6) {
        return readCachedList(isIpv6 ? CacheKeys.KEY_SKY_OUT_SEA_LIST_V6 : CacheKeys.KEY_SKY_OUT_SEA_LIST_V4);
    }

    public static void saveOutSeaList(boolean isIpv6, List<SkyServerBlock> servers) {
        saveCachedList(isIpv6 ? CacheKeys.KEY_SKY_OUT_SEA_LIST_V6 : CacheKeys.KEY_SKY_OUT_SEA_LIST_V4, servers);
    }

    /**
     * Overwrites the value getRegion reads; saving 0 makes isRegionUnset true again.
     */
    public static void saveRegion(int region) {
        SpUtil.getDefault().putInt(CacheKeys.KEY_SKY_REGION_STR, region);
    }

    /**
     * Stores the parsed number, or 1 when the text is null or not an integer: "12" stores 12,
     * "abc" stores 1.
     */
    public static void saveShRegion(String shRegion) {
        int value = 1;
        try {
            value = Integer.parseInt(shRegion);
        } catch (Exception e) {
            value = 1;
        }
        SpUtil.getDefault().putInt(CacheKeys.KEY_SKY_SH_REGION_STR, value);
    }

    /**
     * Only 1, 2 and 4 pass through; any other stored value, including a missing one, reads as 0.
     */
    public static int getSkyTag() {
        int skyTag = SpUtil.getDefault().getInt("sky_tag", 0);
        return (skyTag == 1 || skyTag == 2 || skyTag == 4) ? skyTag : 0;
    }

    /**
     * Type 1 matches isp 101 or test names, type 2 matches isp 100 or dev names, and type 4
     * matches isp 9 or its Chinese name. Any other type yields an empty list.
     */
    public static List<SkyServerBlock> getTestServers(int serverType) {
        List<SkyServerBlock> matched = new ArrayList<>();
        List<SkyServerBlock> allTestServers = SkyServerXmlReader.getSkyTestServer(SkyInitApi.context);
        for (int index = 0; index < allTestServers.size(); index++) {
            SkyServerBlock block = allTestServers.get(index);
            if (serverType == 1 && (block.isp == 101 || StringUtil.containsText(block.getCnName(), "测试站") || StringUtil.containsText(block.getEnName(), "test"))) {
                matched.add(block);
            } else if (serverType == 2 && (block.isp == 100 || StringUtil.containsText(block.getCnName(), "开发站") || StringUtil.containsText(block.getEnName(), "dev"))) {
                matched.add(block);
            } else if (serverType == 4 && (block.isp == 9 || StringUtil.containsText(block.getCnName(), "体验站"))) {
                matched.add(block);
            }
        }
        return matched;
    }

    /**
     * Each parsed block takes preferred's site flag and, through fillIspInfo, its ISP data.
     * preferred must therefore be non-null whenever ipLine yields servers. A null or empty line
     * gives null.
     */
    public static List<SkyServerBlock> parseServersWithFlag(String ipLine, int fallbackPort, SkyServerBlock preferred) {
        List<SkyServerBlock> servers = parseServers(ipLine, fallbackPort);
        if (servers != null) {
            for (SkyServerBlock block : servers) {
                block.setSiteFlag(preferred.getSiteFlag());
                fillIspInfo(block, preferred);
            }
        }
        return servers;
    }

    /**
     * Only blocks with isp 0 are changed, so ISP data already set is kept. When resolveIsp returns
     * the block itself, this copies values onto the same object.
     */
    public static void fillIspInfo(SkyServerBlock block, SkyServerBlock preferred) {
        if (block != null && block.getIsp() == 0) {
            SkyServerBlock resolved = resolveIsp(block, preferred);
            block.setIsp(resolved.getIsp());
            block.setEnName(resolved.getEnName());
        }
    }

    /**
     * With sky tag 0, a configured server with the same IP is returned as is. Otherwise a zero isp
     * is taken from preferred if that is nonzero, or set to 1 with name Nanjing_CTC, and the block
     * itself is returned, changed in place. Tags 1, 2 and 4 return a new block with site flag NJ;
     * for example, tag 2 gives isp 100 and name DEV.
     */
    public static SkyServerBlock resolveIsp(SkyServerBlock block, SkyServerBlock preferred) {
        int skyTag = getSkyTag();
        if (skyTag == 0 || skyTag == 3) {
            List<SkyServerBlock> configured = getServersByIpType(SiteManager.INSTANCE.isIpv6Available());
            if (configured.size() > 0) {
                for (SkyServerBlock candidate : configured) {
                    if (block.ip.equals(candidate.ip)) {
                        return candidate;
                    }
                }
            }
            if (block.getIsp() == 0) {
                if (preferred == null || preferred.getIsp() == 0) {
                    block.setIsp(1);
                    block.setEnName("Nanjing_CTC");
                } else {
                    block.setIsp(preferred.getIsp());
                    block.setEnName(preferred.getEnName());
                }
            }
            return block;
        }
        SkyServerBlock fallback = new SkyServerBlock();
        fallback.setSiteFlag("NJ");
        if (skyTag == 1) {
            fallback.setIsp(101);
            fallback.setEnName("test");
            return fallback;
        }
        if (skyTag == 2) {
            fallback.setIsp(100);
            fallback.setEnName("DEV");
            return fallback;
        }
        if (skyTag == 4) {
            fallback.setIsp(9);
            fallback.setEnName("Nanjing_CTC");
        }
        return fallback;
    }

    /**
     * Moves every element of source to the end of output in random order: each round removes one
     * randomly chosen remaining item and appends it. For [A, B, C] the draws are nextInt(3),
     * nextInt(2), then nextInt(1). source ends empty and must be mutable. A null output, or a null
     * or empty source, does nothing.
     */
    public static void shuffleInto(List<SkyServerBlock> source, List<SkyServerBlock> output) {
        if (output == null || source == null || source.isEmpty()) {
            return;
        }
        int total = source.size();
        Random random = new Random();
        for (int index = 0; index < total; index++) {
            int selected = random.nextInt(total - index);
            SkyServerBlock block = source.get(selected);
            source.remove(selected);
            output.add(block);
        }
    }

    /**
     * Skips servers whose id differs from a nonzero loginRegion and sorts the rest into three
     * groups: plain, reserve non-domain, and domain servers of either kind. Each group is shuffled
     * and appended in that order, so domain servers always come last.
     */
    public static List<SkyServerBlock> orderServers(List<SkyServerBlock> servers, int loginRegion) {
        List<SkyServerBlock> normal = new ArrayList<>();
        List<SkyServerBlock> reserved = new ArrayList<>();
        List<SkyServerBlock> preferred = new ArrayList<>();
        for (SkyServerBlock block : servers) {
            if (loginRegion != 0 && loginRegion != block.getId()) {
                continue;
            }
            if (block.isReserve()) {
                if (block.isDomainServer()) {
                    preferred.add(block);
                } else {
                    reserved.add(block);
                }
                continue;
            }
            if (block.isDomainServer()) {
                preferred.add(0, block);
            } else {
                normal.add(block);
            }
        }
        List<SkyServerBlock> ordered = new ArrayList<>();
        shuffleInto(normal, ordered);
        shuffleInto(reserved, ordered);
        shuffleInto(preferred, ordered);
        return ordered;
    }

    /**
     * Appends several sources in turn and ends with removeDuplicates, so the earliest copy of a
     * server wins. rawServers contributes only enabled servers of the requested IP version.
     */
    public static List<SkyServerBlock> buildServerList(List<SkyServerBlock> rawServers, boolean isIpv6, int loginRegion) {
        List<SkyServerBlock> ordered = new ArrayList<>(filterByIpVersion(rawServers, isIpv6));
        SkyServerBlock lastConnected = getLastConnectedServer(isIpv6, loginRegion);
        // Region 4 adds the out-sea list, with the last connected server at the very front if its
        // IP is listed there. If nothing was collected, the configured pool of every region is
        // used instead.
        if (loginRegion == 4) {
            addPreferredServers(isIpv6, ordered, lastConnected);
            if (ordered.isEmpty()) {
                ordered.addAll(getPoolServers(isIpv6, 0));
            }
        } else if (lastConnected != null) {
            ordered.add(lastConnected);
        }
        // The cached pool is mixed in only when a last connected server exists; the configured
        // pool for the region is always appended last.
        if (lastConnected != null) {
            ordered.addAll(getShuffledPool(isIpv6, loginRegion));
        }
        ordered.addAll(getPoolServers(isIpv6, loginRegion));
        return removeDuplicates(ordered);
    }

    /**
     * Stamps every parsed block with id 4, site flag HK1, isp 104 and name outsea. Id 4 is the
     * region for which buildServerList reads the out-sea list.
     */
    public static List<SkyServerBlock> parseOutSeaServers(String ipLine, int fallbackPort) {
        List<SkyServerBlock> servers = parseServers(ipLine, fallbackPort);
        if (ipLine != null && servers != null) {
            for (SkyServerBlock block : servers) {
                block.id = 4;
                block.setSiteFlag("HK1");
                block.setIsp(104);
                block.setEnName("outsea");
            }
        }
        return servers;
    }

    public static List<SkyServerBlock> parseServers(String ipLine, int fallbackPort) {
        if (ipLine == null || ipLine.length() == 0) {
            return null;
        }
        List<SkyServerBlock> servers = new ArrayList<>();
        if (!ipLine.contains("]")) {
            SkyServerBlock block = new SkyServerBlock();
            if (ipLine.contains(":") && ipLine.indexOf(':') == ipLine.lastIndexOf(':')) {
                String[] parts = ipLine.split(":");
                block.ip = parts[0];
                block.port = NumberUtils.valueOfInteger(parts[1], fallbackPort);
            } else {
                block.ip = ipLine;
                block.port = fallbackPort;
            }
            servers.add(block);
        } else {
            // 格式: [ip:port|ip:port]...
            for (String section : ipLine.split("]")) {
                if (!section.contains("[")) {
                    continue;
                }
                String inner = section.substring(section.indexOf("[") + 1);
                for (String entry : inner.split("\\|")) {
                    SkyServerBlock block;
                    if (entry.contains(":")) {
                        String[] parts = entry.split(":");
                        int port = NumberUtils.valueOfInteger(parts[1], fallbackPort);
                        block = new SkyServerBlock(parts[0], port, 0);
                    } else {
                        block = new SkyServerBlock(entry, fallbackPort, 0);
                    }
                    servers.add(block);
                }
            }
        }
        return servers;
    }

    /**
     * Returns the English name of the configured server with the same IP, or an empty string when
     * none matches.
     */
    public static String findEnName(SkyServerBlock server) {
        List<SkyServerBlock> available = getServersByIpType(SiteManager.INSTANCE.isIpv6Available());
        if (!available.isEmpty()) {
            for (SkyServerBlock candidate : available) {
                if (candidate.ip.equals(server.ip)) {
                    return candidate.getEnName();
                }
            }
        }
        return "";
    }

    /**
     * createTime is set only when it is still 0, so re-saving a block keeps its first timestamp,
     * and the 7-day limit counts from that. The key follows the server's own IP version, so v4 and
     * v6 each keep one entry. Any exception, including one from a null server, is caught and
     * printed.
     */
    public static void saveLastConnected(SkyServerBlock server) {
        try {
            if (server.createTime == 0) {
                server.createTime = System.currentTimeMillis();
            }
            String json = JsonUtil.toJson(server);
            SkyLogTrace.logDirect("[站点管理]-保存本次连接站点 block=" + server + ", blockJson=" + json);
            LiteCache.saveCache(server.isIpv6() ? CacheKeys.KEY_SKY_ADDRESS_V6 : CacheKeys.KEY_SKY_ADDRESS_V4, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null unless the cached block parses with an ip and a site flag, its id matches
     * loginRegion (0 accepts any), its IP version matches and it is under 7 days old. For example,
     * region 4 with a cached block of id 1 gives null. Exceptions are logged and also give null.
     */
    public static SkyServerBlock getLastConnectedServer(boolean isIpv6, int loginRegion) {
        String versionLabel = isIpv6 ? "v6" : "v4";
        String cacheKey = isIpv6 ? CacheKeys.KEY_SKY_ADDRESS_V6 : CacheKeys.KEY_SKY_ADDRESS_V4;
        try {
            String savedAddress = LiteCache.getCache(cacheKey);
            SkyServerBlock server = JsonUtil.fromJson(savedAddress, SkyServerBlock.class);
            if (server != null && server.ip != null && server.getSiteFlag() != null) {
                if (loginRegion == 0 || server.getId() == loginRegion) {
                    if (isIpv6 != server.isIpv6()) {
                        SkyLogTrace.logDirect("[站点管理]-获取上次站点" + versionLabel + ": 当前站点不匹配,不返回上次站点 block=" + server);
                        return null;
                    }
                    // 缓存超过 7 天则失效
                    if (System.currentTimeMillis() - server.createTime > 604800000L) {
                        SkyLogTrace.logDirect("[站点管理]-获取上次站点" + versionLabel + ": 超过7天，不返回上次站点");
                        return null;
                    }
                    SkyLogTrace.logDirect("[站点管理]-获取上次站点" + versionLabel + ": address=" + savedAddress);
                    return server;
                }
                SkyLogTrace.logDirect("[站点管理]-获取上次站点" + versionLabel + ": 与指定站点不匹配 forceLoginRegion = " + loginRegion);
                return null;
            }
            SkyLogTrace.logDirect("[站点管理]-获取上次站点" + versionLabel + ": 无记录, 缓存站点为空=" + (server == null) + ", 未设置CDN=" + (server != null && server.getSiteFlag() == null));
            return null;
        } catch (Exception e) {
            SkyLogTrace.logDirect("[站点管理]-获取上次站点: 异常=" + ExceptionUtils.toString(e, 5));
            return null;
        }
    }
}
