/*
 * Sets up the native login library: when the sky network is connected it first raises the native
 * log level to 4, then registers the shared request handler, a new Cosmos request handler and the
 * log callback through WindLoginInit. The request and callbackFun instances live as long as this
 * object, so other callers reuse the same ones.
 */
package app.core.sky.login.ndk

import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.login.loginndk.IWindLoginNdk
import com.selmetix.sky.login.loginndk.callback.ICallbackFun
import com.selmetix.sky.login.loginndk.callback.ILogCallback
import com.selmetix.sky.login.loginndk.impl.CallbackFunImpl
import com.selmetix.sky.login.loginndk.impl.CosmosRequestImpl
import com.selmetix.sky.login.loginndk.impl.LogCallbackImpl
import com.selmetix.sky.login.loginndk.impl.SkyRequestImpl

/**
 * 登录库初始化
 */
object LoginNdkHelper {

    var loginNdkEnabledEncryptV2 = false
        private set

    val request = SkyRequestImpl()
    private val logCallback: ILogCallback = LogCallbackImpl()
    val callbackFun: ICallbackFun = CallbackFunImpl()

    fun initLogin() {
        if (SkyInitApi.isConnected()) {
            // 若连接sky网络 开启c库日志
            IWindLoginNdk.INSTANCE.SetLogLevel(4)
        }
        IWindLoginNdk.INSTANCE.WindLoginInit(request, CosmosRequestImpl(), logCallback)
    }
}
