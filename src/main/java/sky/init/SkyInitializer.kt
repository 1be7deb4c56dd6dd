package sky.init

import app.defender.DefenderConfig
import app.defender.DefenderManager
import app.core.env.AppEnvironment
import sky.client.ResultCallback
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.SkyInitApi

object SkyInitializer {
    fun init() {
        DefenderManager.setConfig(SkyInfoProvider())
        SkyInitApi.setHeaderCallback(ReportBridge())
    }

    class SkyInfoProvider : DefenderConfig {
        override fun getAppId(): String = AppEnvironment.getConfig().getAppId()
        override fun getChannel(): String = "${AppEnvironment.getConfig().getChannelPrefix()}.${AppEnvironment.getConfig().getChannelSuffix()}"
        override fun getSessionId(): String = SkyProcessor.getInstance().sessionID
        override fun getMode(): Int = SkyProcessor.getInstance().loginType
        override fun getServerHost(): String = SkyProcessor.getInstance().currentServerBlock?.enName ?: "unknown"
        override fun isEnabled(): Boolean = AppEnvironment.getConfig().isEnabled()
    }

    class ReportBridge : ResultCallback {
        override fun onResult(map: Map<String, String>, url: String) {
            DefenderManager.processHeaders(map, url)
        }
    }
}
