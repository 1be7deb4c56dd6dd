/*
 * Pre-login security gate: while the SDK is not connected, it runs a native signature check and an
 * environment check (proxy, debug signature, root, emulator) and returns an error code that blocks
 * login. The instance registers itself with BusUtils on construction. Its receiver then handles
 * "unsafe" messages, forwarding a numeric code to SkyProcessor when a session is ready and posting
 * a bus tag otherwise.
 */
package com.selmetix.sky.login.plug

import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.iface.ILoginPlugin
import com.selmetix.sky.utils.NumberUtils
import app.diag.DiagState
import app.diag2.AppSignature
import app.diag2.NativeGuard
import app.diag2.VirtualEnvChecker
import sky.client.SkyClient
import app.login.LoginWrapper
import h.k.t.l0.visa.VisaManager
import modules.common.base.util.RootChecker

/**
 * 登录前安全检测
 */
class SafeLoginPlugin(
    // 签名检测
    val enableSignatureChecked: Boolean = true,
    // 安全环境检测
    val enableSafeChecked: Boolean = true
) : ILoginPlugin {

    init {
        BusUtils.r(this)
    }

    private fun checkErutangis(): Boolean {
        val eman = "erutangis".reversed()
        return NativeGuard.instance.sendTag(
            eman, AppSignature.getPackageAndSignature(SkyInitApi.context)
        )
    }

    private fun checkUnSafeEnvironment(): Boolean {
        // Unsafe when a proxy is seen, or when the native debug-signature tag fails and the device
        // is rooted or an emulator. For example, a rooted device without that tag counts as
        // unsafe.
        val unsaf = DiagState.instance.buildMainStackReport().proxyDetected
            || !(NativeGuard.instance.sendTag("checkIsDebugSignature", "")
            || (!RootChecker.isRooted && !VirtualEnvChecker.instance.isEmulator))
        if (unsaf) {
            // The bus tag is posted 2000 ms later, while the result is returned at once.
            ThreadUtils.s(Runnable {
                BusUtils.k("tixe")
            }, 2000)
        }
        return unsaf
    }

    override fun checkIsNeedToReconnected(
        client: SkyClient,
        loginWrapper: LoginWrapper,
        loginMeta: VisaManager
    ): Int {
        if (SkyInitApi.isConnected) {
            return 0
        }
        // The signature check runs first and yields 100006; the environment check yields 100007.
        if (enableSignatureChecked && !checkErutangis()) {
            return 100006
        }
        if (enableSafeChecked && checkUnSafeEnvironment()) {
            return 100007
        }
        return 0
    }

    @BusUtils.b(tag = "unsafe")
    fun receiver(message: String) {
        if (SkyProcessor.isSessionReady()) {
            // The message text is parsed as an integer command.
            val cmd = NumberUtils.valueOfInt(message)
            SkyProcessor.getInstance().onRange(5, cmd)
        } else {
            BusUtils.k("tixe")
        }
    }
}
