/*
 * Maps logical server names to address strings through one lazily created shared instance.
 * Addresses come from two sources. The first is serverAddresses, loaded from the persisted
 * SERVERLIST cache and changed by updateServer; the second is serverGroups, taken from config
 * headers and resolved per site flag. lookupAddress checks them in that order and falls back to
 * one host's entry for names outside knownHosts. resolveAddress and getSpeedPoolAddress then split
 * the comma-separated result and pick one entry: at random, or round-robin for speedpool.
 * cachedAddresses mirrors writes for callers, while saveCachedServers and reset write or clear the
 * persisted list.
 */
package app.net;

import android.text.TextUtils;

import com.selmetix.log.log2.WLog2;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.sky.data.ServerNode;
import com.selmetix.sky.utils.NumberUtils;
import com.selmetix.util.LiteCache;

import app.bridge.AppContext;
import app.log.LogHelper;
import app.sky.site.SiteManager;
import app.util.HeaderUtil;
import app.util.SpUtil;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ServerListManager {

    /**
     * Created lazily by getInstance under the class lock.
     */
    public static ServerListManager sInstance = null;

    /**
     * Per-name address strings, possibly comma-separated lists; filled from the persisted cache
     * and by updateServer, and the only map saveCachedServers writes back.
     */
    public final Map<String, String> serverAddresses = new ConcurrentHashMap<String, String>();
    /**
     * Config-driven groups whose address depends on the current site flag; lookupAddress reads
     * them only when serverAddresses has no entry or is skipped.
     */
    public final Map<String, ServerGroup> serverGroups = new ConcurrentHashMap<String, ServerGroup>();
    /**
     * Names exempt from the fallback redirect in lookupAddress; matched with case-sensitive
     * contains, so callers must pass lowercase names to match the lowercased constants added in
     * the constructor.
     */
    public final List<String> knownHosts = new ArrayList<String>();

    /**
     * Together with the current IPv6 state these decide shouldUseFallback; both start false, so no
     * redirect happens until one is set.
     */
    public boolean domesticFlag = false;
    public boolean overseasFlag = false;
    /**
     * Receives every write made to serverAddresses plus each group's address at load time; lookups
     * never read it, and it is only handed out by getCachedAddresses.
     */
    public final Map<String, String> cachedAddresses = new ConcurrentHashMap<String, String>();

    /**
     * Lowercased once so they compare equal to the lowercased names callers look up.
     */
    public static final String skyServerName = "SkyServer".toLowerCase();
    public static final String skyServerImName = "skyserver.im".toLowerCase();
    public static final String skyServerOutseaName = "Skyserver.outsea".toLowerCase();
    public static final String speedName = "SPEED".toLowerCase();
    public static final String speedPoolName = "speedpool".toLowerCase();
    public static final String speedL0PoolName = "SpeedL0Pool".toLowerCase();
    public static final String speedL1PoolName = "SpeedL1Pool".toLowerCase();
    public static final String speedL2PoolName = "SpeedL2ServerPool".toLowerCase();
    public static final String unitedWebServerName = "UnitedWebServer".toLowerCase();
    public static final String peacallServerName = "peacallServer".toLowerCase();
    public static final String skyPoolMobileName = "SkyPool.mobile".toLowerCase();
    public static final String eagleCServerName = "EagleCServer".toLowerCase();
    public static final String wxWindHostName = "wx.selmetix.com.cn".toLowerCase();
    public static final String threeCHostName = "portal.example".toLowerCase();
    public static final String threeCTestHostName = "portaltest.example".toLowerCase();
    public static final String peacallHostName = "meeting.example".toLowerCase();
    public static final String peacallTestHostName = "meetingtest.example".toLowerCase();

    /**
     * Substrings that isPeacallHost searches for anywhere in a URL.
     */
    public static final String[] hostNames = new String[]{threeCHostName, peacallServerName, peacallHostName, peacallTestHostName, threeCTestHostName};

    public ServerListManager() {
        Collections.addAll(knownHosts, skyServerName, skyServerImName, skyPoolMobileName, skyServerOutseaName, "wx.selmetix.com.cn",
                speedPoolName, speedName, speedL0PoolName, speedL1PoolName, speedL2PoolName);

        // Cache first, then groups: both write cachedAddresses, so for a name present in both, the
        // group's address wins there while serverAddresses keeps the cached value.
        loadCachedServers();
        loadServerGroups();
    }

    /**
     * Prefixes a bare address with http/https; IPv6 hosts are wrapped in brackets.
     */
    public static String normalizeAddress(String address) {
        if (address == null) {
            return null;
        }

        if (!address.startsWith("http://") && !address.startsWith("https://")) {
            String lowerAddress = address.toLowerCase();
            StringBuilder builder = new StringBuilder();
            if (lowerAddress.contains(".")) {
                if (lowerAddress.contains(":")) {
                    String[] parts = lowerAddress.split(":");
                    if (parts.length == 2) {
                        if ("443".equals(parts[1])) {
                            builder.append("https://");
                            builder.append(parts[0]);
                        } else if ("80".equals(parts[1])) {
                            builder.append("http://");
                            builder.append(parts[0]);
                        } else {
                            builder.append("https://");
                            builder.append(lowerAddress);
                        }
                    } else {
                        // A dot plus more than one colon: the whole string is kept behind https.
                        builder.append("https://");
                        builder.append(lowerAddress);
                    }
                } else {
                    builder.append("https://");
                    builder.append(lowerAddress);
                }
            } else if (!lowerAddress.contains(":")) {
                builder.append("https://");
                builder.append(lowerAddress);
            } else {
                // IPv6 address, the port follows the last colon
                int lastColon = lowerAddress.lastIndexOf(":");
                String host = lowerAddress.substring(0, lastColon);
                String port = lowerAddress.substring(lastColon + 1);
                if ("443".equals(port)) {
                    builder.append("https://");
                } else if ("80".equals(port)) {
                    builder.append("http://");
                } else {
                    builder.append("https://");
                }
                builder.append("[");
                builder.append(host);
                builder.append("]:");
                builder.append(port);
            }
            address = builder.toString();
        }
        return address;
    }

    /**
     * Synchronized lazy singleton; the first call runs the constructor, which reads the cache and
     * the config.
     */
    public static synchronized ServerListManager getInstance() {
        if (sInstance == null) {
            sInstance = new ServerListManager();
        }
        return sInstance;
    }

    /**
     * Lowercases the URL and returns true if any hostNames entry occurs in it as a substring; null
     * or empty gives false.
     */
    public static boolean isPeacallHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        url = url.toLowerCase();
        for (String key : hostNames) {
            if (url.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the parsed list with the speedpool entry in the persisted SERVERLIST and, when they
     * differ ignoring case, zeroes the stored "speedpoolindex" preference. Nothing changes if
     * parsing yields nothing, the cache cannot be read, or it has no speedpool node.
     */
    public void checkSpeedPoolChanged(String newServers) {
        if (TextUtils.isEmpty(newServers))
            return;

        newServers = parseServers(newServers);
        if (TextUtils.isEmpty(newServers))
            return;

        List<ServerNode> serverList = new ArrayList<ServerNode>();
        try {
            serverList = LiteCache.getCacheList("SERVERLIST", ServerNode.class);
        } catch (Exception e) {
        }
        if (serverList != null && serverList.size() > 0) {
            for (int i = 0, len = serverList.size(); i < len; i++) {
                ServerNode node = serverList.get(i);
                if (node == null) {
                    continue;
                }

                if (speedPoolName.equalsIgnoreCase(node.getA_servername())) {
                    if (!newServers.equalsIgnoreCase(node.getB_serveraddress())) {
                        // 如果缓存SPEEDPOOL地址改变，则将缓存设置为0重新排序轮询
                        SpUtil.getDefault().putInt("speedpoolindex", 0);
                    }
                    // Only the first speedpool node is compared.
                    return;
                }
            }
        }
    }

    /**
     * Turns a server list into comma-separated host:port entries. Semicolons become commas; input
     * with neither ']' nor '|' is then returned as is.
     */
    public final String parseServers(String servers) {
        if (TextUtils.isEmpty(servers))
            return null;

        if (servers.contains(";")) {
            servers = servers.replaceAll(";", ",");
        }

        if (!servers.contains("]") && !servers.contains("|")) {  // 没有特殊字符
            return servers;
        }

        // A port after the last ']' applies to every bracketed entry and is cut off; without one,
        // the port is 8443.
        int lastCN = servers.lastIndexOf(":");
        int lastSN = servers.lastIndexOf("]");

        String port = "8443";
        if (lastCN > lastSN) {
            port = servers.substring(lastCN + 1);
            servers = servers.substring(0, lastCN);
        }

        // Example: "[a.b|c.d:9000]:443" gives port "443", fragment "a.b|c.d:9000]" and result
        // "a.b:443,c.d:9000". Text before the first '[' is dropped, and input with no '[' returns
        // null.
        String[] fixRules = servers.split("\\[");
        String resultServers = null;
        if (fixRules.length > 1) {
            for (int j = 1; j < fixRules.length; j++) {
                // Each fragment after a '[' needs a ']'; otherwise indexOf gives -1 and substring
                // throws.
                String match = fixRules[j].substring(0, fixRules[j].indexOf("]"));
                String[] results = match.split("\\|");
                for (int i = 0, len2 = results.length; i < len2; i++) {
                    // Dotted entries get the port only when they have none; undotted ones, such as
                    // IPv6 literals whose colons are not a port, always get it.
                    if (results[i].contains(".")) {
                        if (results[i].indexOf(":") < 0)
                            results[i] = results[i] + ":" + port;  // 若无端口号，添加

                    } else {
                        results[i] = results[i] + ":" + port;
                    }

                    // Dedupes by substring search in the joined string, so an entry already
                    // appearing anywhere in it is not added again.
                    if (resultServers == null) {
                        resultServers = results[i];
                    } else if (resultServers.indexOf(results[i]) < 0) {
                        resultServers += "," + results[i];
                    }
                }
            }
        }

        return resultServers;
    }

    /**
     * Returns the raw lookup result for the lowercased name, which may be a comma-separated list
     * and is not normalized.
     */
    public String getServerAddress(String serverName) {
        if (TextUtils.isEmpty(serverName))
            return null;

        serverName = serverName.toLowerCase();
        return lookupAddress(serverName, false);
    }

   public Map<String, String> getCachedAddresses() {
        return cachedAddresses;
    }

    /**
     * Snapshot of serverAddresses as nodes, skipping empty keys or values; groups are not
     * included.
     */
    public final ArrayList<ServerNode> buildServerNodes() {
        ArrayList<ServerNode> nodes = new ArrayList<ServerNode>();
        Set<Entry<String, String>> entries = serverAddresses.entrySet();
        for (Iterator<Entry<String, String>> iterator = entries.iterator(); iterator.hasNext(); ) {
            Entry<String, String> entry = iterator.next();
            if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            nodes.add(new ServerNode(entry.getKey(), entry.getValue()));
        }
        return nodes;
    }

    public String getAddress(String serverName) {
        return resolveAddress(serverName, false);
    }

    public String resolveAddress(String serverName, boolean skipCache) {
        if (TextUtils.isEmpty(serverName)) {
            return null;
        }

        try {
            String address = lookupAddress(serverName.toLowerCase(), skipCache);
            if (address == null)
                address = "";

            final ArrayList<String> addressList = NumberUtils.split(address, ",");
            if (addressList.size() > 0) {
                final int index = new Random().nextInt(addressList.size());
                final String selectedAddress = addressList.get(index);
                if (selectedAddress != null) {
                    return normalizeAddress(selectedAddress);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects a lowercased name. Order: redirect unknown names when shouldUseFallback is true;
     * serverAddresses unless skipCache; a matching group's site-specific address; finally, for
     * names not in knownHosts, the fallback host's serverAddresses entry. A known host with
     * neither an entry nor a group gives null.
     */
    public final String lookupAddress(String serverName, boolean skipCache) {
        if (this.shouldUseFallback() && !isKnownHost(serverName)) {
            // This literal equals wxWindHostName and is itself in knownHosts, so the redirected
            // name is not treated as unknown later.
            serverName = "wx.selmetix.com.cn";
        }

        String address = null;
        if (!skipCache) {
            address = this.serverAddresses.get(serverName);
        }
        if (address == null) {
            // Warns only in debug builds, only for a normal lookup, and only once the SkyProcessor
            // session is ready.
            if (!skipCache && AppContext.isDebug() && SkyProcessor.isSessionReady()) {
                String message = serverName + "未在ServerList中配置，请及时处理!!!";
                LogHelper.error("ServerList", message);
            }

            ServerGroup group = this.serverGroups.get(serverName);
            if (group != null) {
                // Returned even when it is the group's empty default, so the fallback below is
                // skipped for grouped names.
                return group.getAddress();
            }
        }
        if (address == null && !isKnownHost(serverName)) {
            if (AppContext.isDebug()) {
                String message = serverName + "未在ServerList中配置，请及时处理!!!";
                LogHelper.error("ServerList", message);
            }
            return this.serverAddresses.get("wx.selmetix.com.cn");
        }
        return address;
    }

    /**
     * Like resolveAddress, but the chosen entry is returned without normalizeAddress, and for
     * speedpool it rotates through entries via rotationIndex instead of choosing at random.
     */
    public String getSpeedPoolAddress(String serverPoolName) {
        if (TextUtils.isEmpty(serverPoolName)) {
            return null;
        }

        try {
            serverPoolName = serverPoolName.toLowerCase();
            String address = lookupAddress(serverPoolName, false);
            if (address == null)
                address = "";

            final ArrayList<String> addressList = NumberUtils.split(address, ",");
            if (addressList.size() > 0) {
                String selectedAddress = null;
                if (serverPoolName.equals(speedPoolName)) {
                    // Reducing modulo the current size keeps the index valid if the list shrank.
                    // With three entries, index 5 becomes 2, entry 2 is returned and the index
                    // becomes 3, so the next call gives entry 0.
                    rotationIndex = rotationIndex % addressList.size();
                    selectedAddress = addressList.get(rotationIndex);
                    rotationIndex++;
                } else {
                    final int index = new Random().nextInt(addressList.size());
                    selectedAddress = addressList.get(index);
                }
                if (selectedAddress != null) {
                    return selectedAddress;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exact, case-sensitive match against knownHosts.
     */
    public final boolean isKnownHost(final String host) {
        return this.knownHosts.contains(host);
    }

    /**
     * True for overseas on an IPv6 site or domestic on a non-IPv6 site; the IPv6 state is read
     * from SiteManager on each call.
     */
    public final boolean shouldUseFallback() {
        boolean isIpv6 = SiteManager.INSTANCE.isCurrentIpv6();
        return (this.overseasFlag && isIpv6) || (this.domesticFlag && !isIpv6);
    }

    /**
     * Copies every non-null node of the persisted SERVERLIST into both address maps, keys as
     * stored; read errors leave the maps unchanged.
     */
    public final void loadCachedServers() {
        List<ServerNode> serverList = new ArrayList<ServerNode>();
        try {
            serverList = LiteCache.getCacheList("SERVERLIST", ServerNode.class);
        } catch (Exception e) {

        }

        if (serverList != null && serverList.size() > 0) {
            for (int i = 0, len = serverList.size(); i < len; i++) {
                ServerNode node = serverList.get(i);
                if (node == null) {
                    continue;
                }

                // ConcurrentHashMap rejects nulls, so a node with a null name or address makes put
                // throw NullPointerException.
                serverAddresses.put(node.getA_servername(), node.getB_serveraddress());
                cachedAddresses.put(node.getA_servername(), node.getB_serveraddress());
            }
        }
    }

    /**
     * Takes groups from the config headers, or from HeaderUtil.fillDefaults when the config has
     * none, and copies them into serverGroups and cachedAddresses.
     */
    public final void loadServerGroups() {
        Map<String, ServerGroup> serverGroups = SkyInitApi.config.getHeaders();
        if (serverGroups == null || serverGroups.isEmpty()) {
            // A null map is replaced by a new one; an empty config map is filled in place.
            serverGroups = (serverGroups == null) ? new HashMap<String, ServerGroup>() : serverGroups;
            HeaderUtil.fillDefaults(serverGroups);
        }

        final Set<String> keySet = serverGroups.keySet();
        for (String serverName : keySet) {
            if (serverName == null) {
                // return, not continue: the first null key or group ends the loop, and later
                // entries are not loaded.
                return;
            }

            final ServerGroup serverGroup = serverGroups.get(serverName);
            if (serverGroup == null) {
                return;
            }
            this.serverGroups.put(serverName, serverGroup);
            // Stores the address for the site flag current at load time; lookups through
            // serverGroups still follow later flag changes.
            this.cachedAddresses.put(serverName, serverGroup.getAddress());
        }
    }

    /**
     * Clears the in-memory maps and the persisted SERVERLIST, then reloads only the groups,
     * keeping knownHosts, the flags and rotationIndex. Until updateServer adds entries again,
     * names resolve only through groups.
     */
    public void reset() {
        serverAddresses.clear();
        serverGroups.clear();
        cachedAddresses.clear();

        LiteCache.deleteCache("SERVERLIST");
        loadServerGroups();
    }

    /**
     * Persists only serverAddresses, under the key loadCachedServers reads.
     */
    public void saveCachedServers() {
        LiteCache.saveCacheList("SERVERLIST", buildServerNodes());
    }

    /**
     * 1.特殊的服务名称speedpool，当服务IP发生变化时，需要重置服务池缓存的index位置
     * 2.服务名称统一小写，因所有地址采用ignorecase方式比较，同样项这里所有需要服务地址获取，存储业务也进行小写处理
     */
    public void updateServer(String serverName, String address) {

        // serverName must not be null; keys are lowercased so they match lookups.
        boolean isSpeedPool = speedPoolName.equals(serverName.toLowerCase());

        if (isSpeedPool) {
            // The current resolution, which may come from a group or the fallback, is what the new
            // parsed list is compared with.
            final String lastSpeedPool = lookupAddress(speedPoolName, false);
            String parsedAddress = parseServers(address);

            WLog2.log(SkyInitApi.context, WLog2.LogLevel.M_INFO,
                    "speed",
                    "lastSpeedPool=" + lastSpeedPool + ", servers=" + address);

            // Unparseable or unchanged lists are not stored, which also keeps the persisted
            // rotation index.
            if (TextUtils.isEmpty(parsedAddress) || StringUtils.isEqual(parsedAddress, lastSpeedPool)) {
                return;
            }

            // 如果缓存SPEEDPOOL地址改变，则将缓存设置为0重新排序轮询
            SpUtil.getDefault().putInt("speedpoolindex", 0);
            // Stored parsed. Only the persisted index was reset; rotationIndex keeps its value and
            // is brought into range by the modulo in getSpeedPoolAddress.
            serverAddresses.put(speedPoolName, parsedAddress);
            cachedAddresses.put(speedPoolName, parsedAddress);
        } else {
            // Other names are stored as given, without parseServers.
            serverAddresses.put(serverName.toLowerCase(), address);
            cachedAddresses.put(serverName.toLowerCase(), address);
        }
    }

    /**
     * Static, so shared by every instance; the next speedpool position used by
     * getSpeedPoolAddress, starting at 0 in each process.
     */
    public static int rotationIndex = 0;

    /**
     * Addresses keyed by site flag, plus a default.
     */
    public static class ServerGroup {

        public Map<String, String> addresses = new HashMap<String, String>();
        public String defaultAddress = "";

        public String getAddress() {
            // Read on every call, so the result follows site switches; a flag with no entry,
            // including null, which HashMap accepts as a key, yields defaultAddress, which starts
            // empty.
            String flags = SiteManager.INSTANCE.getSiteFlag();
            String address = this.addresses.get(flags);
            if (address == null) {
                address = this.defaultAddress;
            }
            return address;
        }
    }

}
