/*
 * Manages the current site tag and hands the login server list to callers. It delegates list
 * building, caching and IPv6 state to one shared SiteSelector, and it persists region, pool and
 * last-connected data through SkyServerManager. The site tag is kept in the siteTag field and in
 * the "sky_tag" preference; changing it resets the server list manager and all cached site data.
 * Tags 1, 2 and 4 are test sites, which read fixed test server lists. Tag 0 is the formal site,
 * which uses the selector's refreshed list and can also check a recommended site at startup.
 */
package app.sky.site

import android.os.SystemClock
import app.startup.SiteCallback
import app.startup.StartupScheduler
import app.net.ServerListManager
import app.login.SkyLogTrace
import app.util.SpUtil
import com.selmetix.init.config.SkyServerBlock
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.login.site.IpType
import com.selmetix.sky.login.site.SiteParseHelper

/**
 * 站点管理器
 */
object SiteManager {

    /**
     * 当前配置站点标签
     */
    @JvmField
    var siteTag = 0

    /**
     * Holds the cached list, the last chosen server and the IPv6 state, so every method here reads
     * and writes the same selection.
     */
    private val selector = SiteSelector()

    /**
     * 刷新站点列表
     */
    fun refresh() {
        // The IPv6 probe runs before the rebuild, so a changed result sets the selector's dirty
        // flag and forces refreshServers to rebuild instead of returning the cached list; the
        // probe is skipped on the main thread.
        selector.checkIpv6(500)

        val time = SystemClock.elapsedRealtime()
        selector.refreshServers()

        SkyLogTrace.logElapsed("[站点管理]-站点列表生成", "", time)
    }

    fun applyRegion(region: Int) {
        SkyServerManager.saveRegion(region)
    }

    /**
     * 重置所有站点信息
     */
    fun resetAll() {
        // Drops the cached list and address cache, sets the region to -1 (which
        // isTestRegionExpired also treats as expired), and clears both variants of the pool and
        // overseas lists.
        clearCache()
        applyRegion(-1)
        SkyServerManager.savePoolList(false, null)
        SkyServerManager.savePoolList(true, null)

        SkyServerManager.saveOutSeaList(false, null)
        SkyServerManager.saveOutSeaList(true, null)
    }

    fun selectSite(server: SkyServerBlock) {
        selector.updateLastServer(server)
        // Every site records the chosen server as lastServer, but only formal sites move it to the
        // head of the list and persist it as the last connected server.
        if (isFormalSite()) {
            selector.promote(server)
            // 保存app最后一次登录的站点
            SkyServerManager.saveLastConnected(server)
        }
    }

    /**
     * 站点切换: 仅接受 0、1、2、4，其余按 0 处理
     */
    fun setSiteTag(siteTagVal: Int) {
        // Worked values: 2 stays 2, while 3, -1 and 7 all become 0.
        val valid = siteTagVal >= 0 && siteTagVal <= 4 && siteTagVal != 3
        var site = if (valid) siteTagVal else 0
        val changed = siteTag != site
        siteTag = site
        // The tag is written to preferences even when it is unchanged; the resets below run only
        // when it changed.
        SpUtil.getDefault().putInt("sky_tag", siteTag)
        if (changed) {
            SkyLogTrace.logDirect("[站点管理]-切换站点 siteTagVal=$siteTagVal")
            ServerListManager.getInstance().reset()
            resetAll()
        }
    }

    /**
     * 在工作线程刷新站点列表
     */
    fun scheduleRefresh() {
        // refresh does a blocking DNS lookup, which checkIpv6 refuses to do on the main thread, so
        // it is posted to the work handler.
        SkyProcessor.getInstance().getWorkHandler().post {
            refresh()
        }
    }

    fun clearCache() {
        selector.clearServers()
        SkyServerManager.clearPreAddressCache()
    }

    fun getServersByFlag(flag: String): List<SkyServerBlock> {
        return SkyServerManager.filterBySiteFlag(flag)
    }

    fun getServerBlock() = selector.pickServer()

    fun getSiteFlag(): String {
        val current = getServerBlock()
        // Falls back to "NJ" when no server is cached or picked.
        return current?.siteFlag ?: "NJ"
    }

    fun getRegionCode(): Int = SkyServerManager.getRegion()

    fun getServerList(): MutableList<SkyServerBlock> {
        // Reloads siteTag from preferences before isTestSite reads it, so the field matches the
        // stored tag.
        val tag = loadSiteTag()
        if (isTestSite()) {
            val testServers = SkyServerManager.getTestServers(tag)
            SkyLogTrace.log("当前为测试站点：tag = $siteTag 站点：${testServers.firstOrNull()}")
            return testServers
        }
        // Formal sites get a copy of the selector's live list, so callers can change it without
        // touching the cache.
        return selector.refreshServers().toMutableList()
    }

    fun findServerBySession(session: String): SkyServerBlock? {
        val server = selector.pickServer()
        // Returns a server only when its session equals the given one; with no picked server the
        // comparison is false and null is returned.
        return if (session == server?.session) {
            server
        } else {
            null
        }
    }

    fun getIpType(): IpType = selector.ipType

    fun initSkyMgr() {
        // The recommendation check and the DNS prefetch run only on the formal site with
        // recommendation enabled, while the refresh is always scheduled.
        if (isFormalSite() && SkyInitApi.config.isRecommendEnabled) {
            StartupScheduler.submit(true, RecommendSiteCallback())
            SkyProcessor.getInstance().runOnWorkThread(Runnable {
                prefetchDns()
            })
        }
        scheduleRefresh()
    }

    fun prefetchDns() {
        SiteParseHelper.getServerSites(selector, 0, 1L)
    }

    /**
     * 测试区域有效期是否过期
     */
    fun isTestRegionExpired(region: Int): Boolean {
        // A missing timestamp reads as 0, so a region that was never saved counts as expired.
        val lastTime = SpUtil.getDefault().getLong("SKYPOOL_TEST_REGION${region}", 0)
        // 有效期6小时
        return System.currentTimeMillis() - lastTime > 6 * 60 * 60 * 1000 || SkyServerManager.getRegion() == -1
    }

    fun isIpv6Available(): Boolean {
        return selector.ipv6Available
    }

    fun isCurrentIpv6(): Boolean {
        return selector.pickServer()?.isIpv6 ?: false
    }

    fun isFormalSite(): Boolean {
        return !isTestSite()
    }

    fun isTestSite(): Boolean {
        return isSiteTagOne() || siteTag == 2 || siteTag == 4
    }

    /**
     * 判断站点ip+port是否一致
     */
    fun containsServer(login: SkyServerBlock): Boolean {
        // Uses the tag stored in preferences rather than the siteTag field, and matches on both ip
        // and port.
        val list = SkyServerManager.getTestServers(SpUtil.getDefault().getInt("sky_tag", 0))
        list.forEach {
            if (login.ip == it.ip && login.port == it.port) {
                return true
            }
        }
        return false
    }

    fun isSiteTagOne(): Boolean = isTagOne(this.siteTag)

    fun isTagOne(tag: Int): Boolean {
        return tag == 1
    }

    fun loadSiteTag(): Int {
        siteTag = SpUtil.getDefault().getInt("sky_tag", 0)

        return siteTag
    }

    @JvmStatic
    fun getSiteTag(): Int = siteTag

    /**
     * 保存测试区域
     */
    fun saveTestRegion(region: Int) {
        SpUtil.getDefault().putLong("SKYPOOL_TEST_REGION${region}", System.currentTimeMillis())
    }


    /**
     * 推荐站点回调
     */
    class RecommendSiteCallback : SiteCallback {
        override val name: String
            get() = "recommendSite"

        override val priority: Int
            get() = 3

        fun checkRecommendedSite() {
            // listReady is true only after setForcedServers, so the check is skipped until a
            // forced list has arrived.
            SkyLogTrace.logDirect("[站点管理]-[检测推荐首选站点与登录站点是否一致]-是否需要检测=${selector.listReady}")
            if (selector.listReady) {
                // 站点推荐判断是否要切线
                SkyProcessor.getInstance().checkRecommendedSite(SkyServerManager.filterEnabled(selector.forcedServers))
            }
        }

        /**
         * The check is posted to the work thread rather than run on the thread that calls onReady.
         */
        override fun onReady() {
            SkyProcessor.getInstance().runOnWorkThread(Runnable {
                checkRecommendedSite()
            })
        }
    }
}
