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
        override fun getAppId(): String = InitManager.getConfig().getAppId()
        override fun getChannel(): String = "${InitManager.getConfig().getChannelPrefix()}.${InitManager.getConfig().getChannelSuffix()}"
        override fun getSessionId(): String = SkyProcessor.getInstance().sessionID
        override fun getMode(): Int = SkyProcessor.getInstance().loginType
        override fun getServerHost(): String = SkyProcessor.getInstance().currentServerBlock?.enName ?: "unknown"
        override fun isEnabled(): Boolean = InitManager.getConfig().isEnabled()
    }

    class ReportBridge : ResultCallback {
        override fun onResult(map: Map<String, String>, url: String) {
            DefenderManager.processHeaders(map, url)
        }
    }
}
