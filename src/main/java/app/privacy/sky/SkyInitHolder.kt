/*
 * Connects Sky connection events to the rest of the app: start registers a listener with
 * SkyInitApi, and the listener forwards every status callback to SkyStatusDispatcher with itself
 * as the source. A login response with status 0 also configures the Cosmos communication SDK with
 * the current session. Each call to start registers a new listener instance.
 */
package app.privacy.sky

import app.net.ServerListManager
import app.net.state.NetState
import app.sky.listener.SkyStatusDispatcher
import app.sky.listener.SkyStatusListener
import app.sky.site.SiteManager
import com.selmetix.enterprise.R
import com.selmetix.init.config.SkyServerBlock
import com.selmetix.log.log1.Logger
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.SkyInitApi
import cosmos.business.CosmosBusiness

class SkyInitHolder {
    companion object {
        fun start() {
            SkyInitApi.addSkyListener(SkyLoginListener())
        }
    }

    private class SkyLoginListener : SkyStatusListener {
        override fun onSkyStatusChange(status: Int, channel: String) {
            SkyStatusDispatcher.notifySkyStatus(this, status, channel)
        }

        override fun onSkyLoginResp(loginStatus: Int) {
            SkyStatusDispatcher.notifySkyLoginResp(this, loginStatus)

            // Only status 0 sets up Cosmos, and the dispatcher has already been notified before
            // this block runs, for any status.
            if (loginStatus == 0) {
                val token = SkyProcessor.getInstance().loginName
                val sessionId = SkyProcessor.getInstance().sessionId
                // 优先使用加速线路
                var ip = ServerListManager.getInstance().getSpeedPoolAddress("Cosmos")
                val siteManager = SiteManager
                // When the site tag check passes, the test-site resource address replaces the
                // speed-pool address, whatever the pool returned.
                if (siteManager.isSiteTagOne()) {
                    ip = SkyInitApi.context.getString(R.string.cosmos_test_site_address)
                }
                Logger.getInstance().logInfo("safe", "cosmos init ip=$ip")
                // 初始化通信sdk
                val port = 443
                // Passes port 443, the session id, an empty list and the login name as the token,
                // plus whether the site is formal.
                CosmosBusiness.setIpPort(
                    ip,                    port,                    sessionId,                    ArrayList(),                    token,
                    siteManager.isFormalSite())
             }
        }

        override fun onNetWorKStatusChange(state: NetState?, snycErrorCode: Int, skyStatus: Int) {
            SkyStatusDispatcher.notifyNetworkStatus(this, state, snycErrorCode, skyStatus)
        }

        override fun onImSkyStatusChange(status: Int, msg: String) {
            SkyStatusDispatcher.notifyImSkyStatus(this, status, msg)
        }

        override fun onCosmosStatusChange(status: Int, msg: String) {
            SkyStatusDispatcher.notifyCosmosStatus(this, status, msg)
        }

        override fun onSpeedStatusChange(status: Int, msg: String) {
            SkyStatusDispatcher.notifySpeedStatus(this, status, msg)
        }

        override fun onInterruptFirstLoginCall(isLogin: Boolean, loginVerify: Int): Boolean {
            // The dispatcher's answer is returned as this callback's result.
            return SkyStatusDispatcher.notifyInterruptFirstLogin(this, isLogin, loginVerify)
        }

        override fun onSkySiteChanged(segmentData: SkyServerBlock, group: SkyServerBlock) {
            SkyStatusDispatcher.notifySkySiteChanged(this, segmentData, group)
        }
    }

}
