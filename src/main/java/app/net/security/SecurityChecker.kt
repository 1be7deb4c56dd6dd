/*
 * Asks the server whether named modules may be accessed and keeps the accepted answers.
 * checkModuleAccess builds a DataSecurityRequest from the current SkyProcessor account and
 * session, plus JSON holding the terminal type and module. It posts the request with resend(3) and
 * routes the reply to SecurityCallback, which caches and forwards only replies whose retCode is 1.
 * scheduleChecks runs one such check per riskModules entry.
 */
package app.net.security

import app.init.InitManager
import app.net.ServerNameHolder
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.log.log1.Logger
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.account.data.DataSecurityRequest
import com.selmetix.sky.account.data.DataSecurityResponse
import com.selmetix.sky.protocol.processor.IRequestCall
import com.selmetix.sky.protocol.processor.RequestBundle
import java.util.concurrent.ConcurrentHashMap

/**
 * 安全检测：风控等
 */
object SecurityChecker {

    /**
     * Exposed as a plain Java field, so modules added before scheduleChecks runs are checked as
     * well.
     */
    @JvmField
    val riskModules = arrayListOf("risk")

    /**
     * Holds the latest accepted reply per module name; a later success for the same module
     * overwrites it.
     */
    val responseCache: ConcurrentHashMap<String, DataSecurityResponse> = ConcurrentHashMap()

    fun checkModuleAccess(moduleName: String, callback: IRequestCall<DataSecurityResponse>?) {
        val requestBundle = SecurityRequestBundle()
            .setAppClass(2909)
            .setCommandId(19562)
            .resend(3)
            .setSkyLog(ServerNameHolder("请求${moduleName}模块是否容许访问"))
        val request = DataSecurityRequest()
        request.accountID = SkyProcessor.getInstance().accountId.toLong()
        request.sessionID = SkyProcessor.getInstance().sessionId
        val extraParams = JSONObject()
        extraParams.put("terminalType", InitManager.getConfig().getTerminalType())
        extraParams.put("module", moduleName)
        request.extraParams = extraParams.toJSONString()
        requestBundle
            .setRequestData(request)
            .setListener(SecurityCallback(moduleName, callback))
            .setOnMainThread(false)
            .postRequest()
    }


    fun scheduleChecks() {
        // Staggered by position: the first module runs at 100 ms and the second at 200 ms, each on
        // the UI thread.
        riskModules.forEachIndexed { index, moduleName ->
            ThreadUtils.runOnUiThreadDelayed(Runnable {
                checkModuleAccess(moduleName, null)
            }, (index + 1) * 100L)
        }
    }

    private class SecurityRequestBundle : RequestBundle<DataSecurityResponse>()

    private class SecurityCallback(
        val moduleName: String,
        val callback: IRequestCall<DataSecurityResponse>?
    ) :
        IRequestCall<DataSecurityResponse> {
        override fun call(response: DataSecurityResponse?) {
            Logger.getInstance().logInfo("account", "moduleName:$moduleName $response")
            // Null replies and any retCode other than 1 are only logged, so the caller's callback
            // is not invoked at all.
            if (response != null) {
                if (response.retCode.toInt() == 1) {
                    responseCache[moduleName] = response
                    callback?.call(response)
                }
            }
        }
    }
}
