/*
 * Login plugin that, once a connection exists, asks an HTTP region service for the user's region
 * and then checks whether the current server is in the server list carried in the auth data,
 * logging in again on a listed server if it is not. After a successful safe login it can also
 * query account data and keep it in AccountDataCache. checkIsNeedToReconnected always runs
 * requestUserRegion before checkSkyAddress. Account data is fetched only through
 * getAccountDataRes. requestAccountRegion serves a fresh cache first and refreshes it ten seconds
 * later in the background.
 */
package com.selmetix.sky.login.plug

import android.text.TextUtils
import com.selmetix.init.config.SkyServerBlock
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.api.data.AuthData
import com.selmetix.sky.api.protocol.request.GetAccountDataReq
import com.selmetix.sky.api.protocol.response.GetAccountDataRes
import com.selmetix.sky.iface.ILoginPlugin
import app.net.ServerListManager
import sky.client.SkyClient
import app.login.LoginWrapper
import app.login.SkyLogTrace
import app.sky.site.SiteManager
import app.sky.site.SkyServerManager
import h.k.t.l0.visa.VisaManager
import app.util.JsonUtil
import app.util.ThreadHelper
import app.http.HttpRequest
import modules.common.base.util.StringUtils
import java.util.concurrent.TimeUnit

open class RegionLoginPlugin : ILoginPlugin {

    companion object {
        @JvmField
        var GET_REGION_AND_IP = "https://${ServerListManager.wxWindHostName}/baseweb/api/region/"

        const val GET_REGION_AND_IP_V6 = "https://203.0.113.23/baseweb/api/region/"
        const val V6_IP = "203.0.113.23"
    }

    interface RegionChangeListener {
        fun onRegionChanged(oldRegion: Int, newRegion: Int)
    }

    var listener: RegionChangeListener? = null

    /**
     * Returns 0 when nothing needs doing or a re-login succeeded, otherwise the last accountLogin
     * code. It skips when loginMeta.state is 1, the config is already logged in, authData is
     * missing, or loginMode is not 0 or 4. Otherwise it tries each listed node in order and copies
     * the first session that logs in into client. If every node fails, it retries the original
     * block with a fresh session.
     */
    private fun checkSkyAddress(
        client: SkyClient,
        loginWrapper: LoginWrapper,
        block: SkyServerBlock,
        loginMeta: VisaManager
    ): Int {
        if (loginMeta.state == 1 || SkyInitApi.getSkyConfig().isLoggedIn) {
            return 0
        }
        val authData = client.authData ?: return 0
        val loginType: Int = SkyInitApi.getSkyConfig().loginMode
        if (loginType != 0 && loginType != 4) return 0
        var result = 0
        val serverNodes: List<SkyServerBlock>?
        if (SkyServerManager.isRegionUnset) {
            // 获取 sky pool 地址
            val jsonObject = authData.ServerNodes.firstOrNull {
                ServerListManager.skyPoolMobileName.equals(it.ServerName, true)
            }
            // When no node name matches, Address is passed as null and Port as 0, and the parser's
            // result decides whether the method exits early.
            serverNodes = SkyServerManager.parseServersWithFlag(jsonObject?.Address, jsonObject?.Port ?: 0, block)
        } else {
            val jsonObject = authData.ServerNodes.firstOrNull {
                ServerListManager.skyServerOutseaName.equals(it.ServerName, true)
            }
            serverNodes = SkyServerManager.parseOutSeaServers(jsonObject?.Address, jsonObject?.Port ?: 0)
        }
        if (serverNodes.isNullOrEmpty()) {
            return 0
        }
        // 当前登录连接只要存在于 pool 池中即为正常连接，不重新登录
        if (serverNodes.any { StringUtils.isEqual(it.ip, block.ip) }) {
            return 0
        }
        SkyLogTrace.log("当前登录不在 sky pool 中，重新登录")
        val accountScene = loginMeta.current
        for (serverBlock in serverNodes) {
            val session = SkyProcessor.getInstance().createSkyClient()
            // A node without its own siteFlag inherits the current block's flag; fatherNode
            // records the current block as "ip:port".
            if (serverBlock.siteFlag.isNullOrEmpty()) {
                serverBlock.siteFlag = block.siteFlag
            }
            serverBlock.fatherNode = block.ip + ":" + block.port
            serverBlock.isp = block.isp
            session.skyServerBlock = serverBlock
            session.authData = authData
            result = loginWrapper.accountLogin(session, accountScene)
            if (result == 0) {
                client.copyFrom(session)
                break
            }
        }
        // Fallback: a new session on the original block with the same authData, so the client is
        // not left without a login attempt on a known server.
        if (result != 0) {
            val session = SkyProcessor.getInstance().createSkyClient()
            session.skyServerBlock = block
            session.authData = client.authData
            result = loginWrapper.accountLogin(session, accountScene)
            if (result == 0) {
                client.copyFrom(session)
            }
        }
        return result
    }

    /**
     * Sends a synchronous request with a 10 * 1000 ms timeout. Success needs deserialization to
     * work, retCode 1, and non-empty key and value lists of equal size. Keys and values are then
     * paired by index, e.g. keys [A, B] with values [x, y] give A→x and B→y. Any failure returns
     * false with an empty cache.
     */
    private fun getAccountDataRes(client: SkyClient): Pair<Boolean, AccountDataCache> {
        val req = GetAccountDataReq()
        req.userid = client.sourceUserId
        req.keys = AccountDataCache.accountKeys
        val info = client.sendSyncMessage(req, 10 * 1000L, false)
        if (info != null) {
            val response = GetAccountDataRes()
            if (response.unSerialize(info.serializedData, info.length) && response.retCode == 1 && response.keys.isNotEmpty() && response.values.isNotEmpty() && response.keys.size == response.values.size) {
                val cache = AccountDataCache()
                for (index in response.keys.indices) {
                    cache.accountDateMap[response.keys[index]] = response.values[index]
                }
                return true to cache
            }
        }
        return false to AccountDataCache()
    }

    /**
     * 查询资金账号数据（内外资校验）
     */
    private fun requestAccountRegion(client: SkyClient) {
        SkyLogTrace.log("进入 >>> 内外资校验")
        if (client.authData == null) {
            SkyLogTrace.log("退出 >>> 内外资校验 authdata 为null")
            return
        }
        val cache = AccountDataCache.loadCache(client.sourceUserId)
        // A fresh cache answers immediately, so login is not delayed by the query.
        if (cache != null && !cache.isOutDate) {
            cache.getValue("OVERSEALOGINLIMIT")?.takeIf { it.isNotEmpty() }?.let {
                SkyServerManager.saveShRegion(it)
            }
            SkyLogTrace.log("内外资校验 >>> 缓存 result $cache")
            // The delayed refresh only writes the cache when the stored one is missing, stale or
            // holds different values. The region is not re-applied here, so a new value takes
            // effect on a later call.
            ThreadHelper.runDelayedAsync({
                // 延迟重新查询，数据有变化时更新缓存
                val result = getAccountDataRes(client)
                if (result.first) {
                    val tmpCache = AccountDataCache.loadCache(client.sourceUserId)
                    if (tmpCache == null || tmpCache.isOutDate || !result.second.equalsValue(tmpCache)) {
                        AccountDataCache.saveCache(client.sourceUserId, result.second)
                    }
                }
            }, 10, TimeUnit.SECONDS)
        } else {
            // With no usable cache, the query runs synchronously on the calling thread before the
            // region is saved.
            val result = getAccountDataRes(client)
            if (result.first) {
                result.second.getValue("OVERSEALOGINLIMIT")?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    SkyServerManager.saveShRegion(it)
                }
                AccountDataCache.saveCache(client.sourceUserId, result.second)
                SkyLogTrace.logWithKey("资金账号类型-查询部分权限", "result=${result.second}")
            }
        }
    }

    /**
     * 使用区域接口
     */
    private fun requestUserRegion(client: SkyClient, authData: AuthData?) {
        SkyLogTrace.log(" 尝试获取用户是否处于海外地区 ")
        if (authData == null) {
            SkyLogTrace.log(" 离开requestUserRegion authData is null")
            return
        }

        val siteManager: SiteManager = SiteManager.instance
        // The HTTP lookup runs only when the stored test region for this user has expired.
        val expired = siteManager.isTestRegionExpired(authData.UserID)
        if (expired) {
            val param = ServerListManager.instance.getAddress(ServerListManager.wxWindHostName) + "/baseweb/api/region?accid=" + authData.UserID
            val result: String? = HttpRequest(param).executeSync(param)
            // An empty or null response leaves the region unchanged and skips saveTestRegion.
            if (!TextUtils.isEmpty(result)) {
                JsonUtil.parseObject(result)?.let {
                    val region: Int = it.getIntValue("region")
                    // The old code is read before applyRegion so that a change can be detected.
                    val oldRegion: Int = siteManager.regionCode
                    // 应用区域
                    siteManager.applyRegion(region)
                    siteManager.saveTestRegion(authData.UserID)
                    SkyLogTrace.logWithKey("IP区域检测", "用户地域 region=$region")
                    if (oldRegion != region) {
                        listener?.onRegionChanged(oldRegion, region)
                    }
                }
            }
        } else {
            SkyLogTrace.log(" 跳过区域ip获取 ")
        }
        SkyLogTrace.log(" 离开requestUserRegion ")
    }

    override fun beforeSafeLogin() {
    }

    /**
     * Account data is queried only for a successful login (isSuccess == 0) when skyTag is "S12".
     */
    override fun afterSafeLogin(isSuccess: Int, client: SkyClient, loginMeta: VisaManager) {
        if (isSuccess == 0 && SkyInitApi.getSkyConfig().skyTag == "S12") {
            requestAccountRegion(client)
        }
    }

    override fun checkIsNeedToReconnected(
        client: SkyClient,
        loginWrapper: LoginWrapper,
        loginMeta: VisaManager
    ): Int {
        requestUserRegion(client, client.authData)
        // Throws if the client has no server block.
        val serverBlock = client.skyServerBlock!!
        return checkSkyAddress(client, loginWrapper, serverBlock, loginMeta)
    }
}
