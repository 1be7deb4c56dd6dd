/*
 * Builds, caches and picks the ordered login server list. refreshServers returns the cached list
 * while isCacheValid holds. Otherwise it snapshots the forced site, the mainline flag and the
 * dirty flag, then rebuilds the list from SkyServerManager in an order set by ipType and
 * ipv6Available. setForcedServers and the IPv6 probe both invalidate the cache, the first through
 * listReady and the second through dirty. Changes to the list are made under a lock on servers,
 * while lastServer is read and written without that lock.
 */
package app.sky.site

import android.os.Looper
import android.os.SystemClock
import app.bridge.AppContext
import app.login.SkyLogTrace
import app.util.ListUtil
import app.util.StringUtil
import com.selmetix.init.config.SkyServerBlock
import com.selmetix.log.log1.Logger
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.login.site.IpType
import com.selmetix.sky.utils.ExceptionUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.net.InetAddress

class SiteSelector {
    /**
     * When set, pickServer returns this server ahead of the list head; refreshServers sets it to
     * the first rebuilt entry and clearServers resets it.
     */
    private var lastServer: SkyServerBlock? = null
    private val servers = ArrayList<SkyServerBlock>()
    private var forceSite: Int = 0
    private var mainline: Boolean = false
    private var dirty: Boolean = false
    var listReady: Boolean = false
        private set
    var ipv6Available = true
        private set
    var ipType = IpType.IPV6_IPV4
        private set

    val forcedServers = mutableListOf<SkyServerBlock>()

    fun promote(skySite: SkyServerBlock) {
        synchronized(servers) {
            // Matches on ip only, so an entry with the same ip but another port is also replaced.
            val first = servers.firstOrNull {
                StringUtil.isSame(it.ip, skySite.ip)
            }
            if (first != null) {
                servers.remove(first)
            }
            servers.add(0, skySite)
        }
    }

    fun clearServers() {
        synchronized(servers) {
            lastServer = null
            servers.clear()
        }
    }

    fun pickServer(): SkyServerBlock? {
        // Checked before taking the lock, so a selected server is returned even when the list is
        // empty.
        val server = lastServer
        if (server != null) return server

        synchronized(servers) {
            if (servers.size == 0) return null

            return ListUtil.getListItem(servers, 0)
        }
    }

    fun refreshServers(): MutableList<SkyServerBlock> {
        synchronized(servers) {
            // Returns the internal list itself, so the caller shares the cached instance.
            if (servers.isNotEmpty() && isCacheValid()) {
                return servers
            }

            // Captures the state that isCacheValid compares against later, and clears dirty before
            // the rebuild.
            snapshotState()

            val siteTag = forceSite

            val servers = servers
            servers.clear()

            when (ipType) {
                IpType.IPV6_IPV4 -> {
                    // With IPv6 available the IPv6 servers come first and the IPv4 servers follow;
                    // with it unavailable the order flips.
                    servers.addAll(SkyServerManager.buildServerList(forcedServers, ipv6Available, siteTag))
                    servers.addAll(SkyServerManager.buildServerList(forcedServers, !ipv6Available, siteTag))
                }

                IpType.IPV6 -> {
                    servers.addAll(SkyServerManager.buildServerList(forcedServers, true,siteTag))
                }

                else -> {
                    servers.addAll(SkyServerManager.buildServerList(forcedServers, false, siteTag))
                }
            }

            // Cleared so the new list counts as valid until setForcedServers sets it again.
            listReady = false

            lastServer = ListUtil.getListItem(servers, 0)
            logServers(servers, lastServer)

            return servers
        }
    }

    fun isCacheValid(): Boolean {
        // Valid only if no forced list is pending, the forced site and region state match the last
        // snapshot, and no IPv6 change was seen.
        return !listReady && resolveForceSite() == this.forceSite && mainline == !SkyServerManager.isRegionUnset() && !dirty
    }

    fun logServers(myServers: ArrayList<SkyServerBlock>, server: SkyServerBlock?) {
        val sb = StringBuilder()
        for (skyServerBlock in myServers) {
            sb.append(skyServerBlock.ip)
            sb.append("->")
        }

        SkyLogTrace.logDirect("[站点管理]-生成首个登录站点: lastLoginSkySite=$server" + " 列表顺序:${sb}")
    }

    /**
     * Priority order: a nonzero configured tag, then the first marker file found (nj gives 1, sh
     * gives 2, hk gives 4), then 4 when mainline is set, otherwise 0.
     */
    fun resolveForceSite(): Int {
        // 配置文件 强制站点区域
        val siteTag = SkyInitApi.config.getForceSiteTag()
        if (siteTag != 0) return siteTag

        try {
            val context = AppContext.application
            val dir = context.getExternalFilesDir(null)
            if (dir == null) return 0

            val forceSiteDir = File(dir, "forceSite")
            if (!FileUtils.isFileExists(forceSiteDir)) return 0

            val nj = FileUtils.isFileExists(File(forceSiteDir, "windserver_nj.json"))
            if (nj) return 1

            val sh = FileUtils.isFileExists(File(forceSiteDir, "windserver_sh.json"))
            if (sh) return 2

            val hk = FileUtils.isFileExists(File(forceSiteDir, "windserver_hk.json"))
            if (hk) return 4
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Also reached when a lookup throws, after the stack trace is printed.
        return if (mainline) 4 else 0
    }

    fun setForcedServers(servers: List<SkyServerBlock>, dirty: Boolean) {
        synchronized(this.servers) {
            // Setting listReady makes isCacheValid false, so the next refreshServers rebuilds with
            // the new forced list.
            listReady = true

            forcedServers.clear()
            forcedServers.addAll(servers)
        }
    }

    fun snapshotState() {
        dirty = false
        mainline = !SkyServerManager.isRegionUnset()
        forceSite = resolveForceSite()
    }

    fun updateLastServer(server: SkyServerBlock) {
        lastServer = server
    }

    fun checkIpv6Dns(siteTag: Int): Boolean {
        try {
            val all = InetAddress.getAllByName(app.bridge.AppContext.application.getString(com.selmetix.enterprise.R.string.sky_dns_probe_host))
            // An IPv6 textual address splits into more than two parts on ':' ("2001:db8::1" gives
            // four), while an IPv4 address gives one part.
            val hasIpv6 = all.toList().any {
                (it.hostAddress?.split(":")?.size ?: 0) > 2
            }
            return hasIpv6
        } catch (e: Throwable) {
            e.printStackTrace()
            SkyLogTrace.logDirect("[站点管理]-DNS检测异常:${ExceptionUtils.toString(e, 5)}")
        }
        // Any lookup failure counts as IPv6 unavailable.
        return false
    }

    fun checkIpv6(siteTag: Int) {
        val currentIpType = ipType
        if (currentIpType == IpType.IPV6_IPV4) {
            // Name resolution blocks, so the probe runs only off the main thread; on the main
            // thread ipv6Available keeps its old value.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                val time = SystemClock.elapsedRealtime()

                try {
                    val available = checkIpv6Dns(siteTag)
                    // Only a change in the result marks the list dirty, so a repeated identical
                    // probe keeps the cache.
                    if (available != ipv6Available) {
                        dirty = true
                    }
                    ipv6Available = available
                } catch (e: Exception) {
                    Logger.getInstance().logThrowable(e)
                }

                SkyLogTrace.logElapsed("[站点管理]-IPV6检测", "ipv6可用=$ipv6Available", time)
            } else {
                SkyLogTrace.logDirect("[站点管理]-IPV6检测: 禁止主线程检测ipv6是否可用")
            }
        } else {
            SkyLogTrace.logDirect("[站点管理]-IPV6检测: 当前设置不支持IPV6, supportIpType=$currentIpType")
        }
    }
}
