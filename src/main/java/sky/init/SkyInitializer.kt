/*
 * Hooks the defender component into the sky layer: init installs a configuration provider and
 * routes response headers to DefenderManager. Both installs happen in init, so neither works until
 * it has been called. Each provider property is a getter evaluated on every access, so it reflects
 * current InitManager and SkyProcessor state rather than a snapshot.
 */
package sky.init

import app.defender.DefenderConfig
import app.defender.DefenderManager
import app.init.InitManager
import sky.client.ResultCallback
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.SkyInitApi

object SkyInitializer {
    fun init() {
        DefenderManager.setConfig(SkyInfoProvider())
        SkyInitApi.setHeaderCallback(ReportBridge())
    }

    class SkyInfoProvider : DefenderConfig {
        override val appId: String get() = InitManager.getConfig().getAppId()
        /**
         * Joins prefix and suffix with a dot; for example prefix "a" and suffix "b" give "a.b".
         */
        override val channel: String get() = "${InitManager.getConfig().getChannelPrefix()}.${InitManager.getConfig().getChannelSuffix()}"
        override val sessionId: String get() = SkyProcessor.getInstance().sessionId
        override val mode: Int get() = SkyProcessor.getInstance().userId
        /**
         * Falls back to "unknown" when no current server block is set.
         */
        override val serverHost: String get() = SkyProcessor.getInstance().currentServerBlock?.enName ?: "unknown"
        override val isEnabled: Boolean get() = InitManager.getConfig().isEnabled()
    }

    class ReportBridge : ResultCallback {
        /**
         * Each header map and URL is passed through unchanged.
         */
        override fun onResult(map: Map<String, String>, url: String) {
            DefenderManager.processHeaders(map, url)
        }
    }
}
