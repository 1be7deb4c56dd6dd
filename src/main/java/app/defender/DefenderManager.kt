/*
 * Drives a native Defender library from a DefenderConfig. setConfig stores the config and, when it
 * is enabled, registers a status listener. A zero startup result then queues applyConfigChange on
 * SendThread, which initializes, reinitializes on a mode change, or only pushes a new session ID.
 * Once initialized, processHeaders passes outgoing headers through the native layer and records
 * changes to the returned windsessionid2. setConfig must run before onStartupResult because
 * defenderConfig is lateinit.
 */
package app.defender

import android.os.Build
import android.text.TextUtils
import app.bridge.AppContext
import app.util.ParseUtils
import cosmos.business.CosmosBusiness
import cosmos.util.SendThread
import com.alibaba.fastjson.JSONObject
import com.selmetix.defender.jni.DefenderNative
import com.selmetix.log.log1.Logger
import com.selmetix.log.log2.WLog2
import com.selmetix.util.WindFileUtil
import app.util.StringUtils
import java.io.File

object DefenderManager {

    private lateinit var defenderConfig: DefenderConfig
    private var is64Bit = true
    private var sessionId = ""
    @Volatile
    private var initialized = false
    private var lastSessionId2 = ""
    private var configVersion = 0  // 上次使用的模式，用于检测模式变化

    fun setConfig(config: DefenderConfig) {
        defenderConfig = config
        if (!defenderConfig.isEnabled) return
        CosmosBusiness.registerStatusListener(CosmosStatusListener())
    }

    fun onStartupResult(errCode: Int) {
        if (errCode == 0) {
            SendThread.postTask {
                applyConfigChange()
            }
        }
    }

    private fun applyConfigChange() {
        val currentMode = defenderConfig.mode

        if (initialized) {
            if (currentMode != configVersion) {
                // 需要重新初始化
                release()
                initializeNative()
            } else {
                // 模式未变化，只更新会话ID
                updateSessionId()
            }
        } else {
            initializeNative()
        }
        // configVersion is stored even when initialization failed; the initialized branch is
        // skipped in that case, so the next call simply retries initializeNative.
        configVersion = currentMode
    }

    private fun updateSessionId() {
        val currentSessionId = defenderConfig.sessionId
        if (currentSessionId == sessionId) return
        sessionId = currentSessionId
        DefenderNative.changeSessionIdImpl(sessionId)
    }

    private fun initializeNative() {
        if (initialized) return

        // getAppRootDir must run before buildInfoJson because it sets is64Bit, which decides the
        // cpu field.
        val rootDir = getAppRootDir()
        val logDir = getLogDir()
        val appId = defenderConfig.appId
        val sessionId = defenderConfig.sessionId

        // If any value is empty, native setup is skipped and initialized stays false, so
        // processHeaders keeps returning headers unchanged.
        if (!TextUtils.isEmpty(sessionId) &&
            !TextUtils.isEmpty(rootDir) &&
            !TextUtils.isEmpty(logDir) &&
            !TextUtils.isEmpty(appId)
        ) {

            val infoJson = buildInfoJson()
            val mode = defenderConfig.mode
            val channel = defenderConfig.channel

            DefenderManager.sessionId = sessionId
            initialized = DefenderNative.initializeImpl(
                rootDir,
                logDir,
                sessionId,
                appId,
                infoJson,
                "",
                channel,
                defenderConfig.serverHost,
                1,
                mode,
                996
            )
        }
    }

    private fun buildInfoJson(): String {
        val jsonObject = JSONObject()
        jsonObject["plat"] = "ANDROID"
        if (is64Bit) {
            jsonObject["cpu"] = "ARM64"
        } else {
            jsonObject["cpu"] = "ARM"
        }
        jsonObject["isImmed"] = 1
        jsonObject["osVersion"] = Build.VERSION.SDK_INT.toString() + ""
        return jsonObject.toJSONString()
    }

    private fun getAppRootDir(): String {
        var file = File(AppContext.application.packageResourcePath)
        if (!file.exists()) {
            file = AppContext.application.filesDir
        }

        // Example: an APK path of /data/app/pkg/base.apk yields /data/app/pkg/, and the check
        // looks for /data/app/pkg/lib/arm64. is64Bit can only be cleared here, never set back to
        // true.
        if (file.getParentFile() == null) {
            return ""
        }
        // 不存在 arm64 目录, 则是 32 位
        val libPath = File(file.getParentFile(), "lib/arm64")
        if (!libPath.exists()) {
            is64Bit = false
        }
        return file.getParentFile().getAbsolutePath() + "/"
    }

    private fun getLogDir(): String {
        // 优先使用当日日志目录
        var logDir = WLog2.getTodayDir(AppContext.application) ?: WindFileUtil.getSafeExternalFileDir()
        // Falls back to filesDir when the dated or external directory does not exist.
        if (!logDir.exists()) {
            logDir = AppContext.application.filesDir
        }

        // 创建 defender 日志子目录
        val defenderLogDir = File(logDir, "/defender_clog/")
        if (!defenderLogDir.exists()) {
            if (!defenderLogDir.mkdirs()) {
                // If the defender_clog folder cannot be created, the base log directory is used
                // instead.
                return logDir.absolutePath
            }
        }
        return defenderLogDir.absolutePath
    }

    fun processHeaders(headers: Map<String, String>, header: String?): Map<String, String> {
        if (!initialized) {
            return headers
        }

        var httpExtend = header
        // A null extension is passed to the native code as an empty string.
        if (httpExtend == null) {
            httpExtend = ""
        }

        val careParamMap = DefenderNative.getHeadersImpl(headers, httpExtend)
        // 捕获并更新 session2
        captureSession2(careParamMap)
        return careParamMap
    }

    /**
     * 从请求头中捕获 session2：
     * 收到新的 windsessionid2 时做日志记录并保存
     */
    private fun captureSession2(headers: Map<String, String>) {
        if (headers.containsKey("windsessionid2")) {
            val session2 = headers["windsessionid2"] ?: ""
            // Repeated values return early, so only the first value and each later change are
            // logged.
            if (StringUtils.isEqual(session2, lastSessionId2)) {
                return
            }
            // Only ParseUtils.lastChars(session2, 4) is written to the log, and the message
            // differs between the first capture and a change.
            Logger.getInstance().logInfo(
                "security",
                "httpHeaders ${if (lastSessionId2 == "") "获取session2" else "Session2变更"}:${ParseUtils.lastChars(session2, 4)}"
            )
            lastSessionId2 = session2
        }
    }

    fun release() {
        if (initialized) {
            // The flag is cleared first, so processHeaders stops calling native code as soon as
            // release begins; sessionId and configVersion are kept.
            initialized = false
            DefenderNative.releaseImpl()
        }
    }

}
