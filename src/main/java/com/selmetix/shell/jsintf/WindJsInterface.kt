/*
 * Bridges JavaScript calls from a WebView page to native code. Most methods replace null arguments
 * with empty strings, pack them into a String map and forward them under a command name to a
 * ReactHandler. Where the page expects a value, they cast the handler's result back to that type.
 * The handler arrives through setShellProxy, which must run before any forwarding method is
 * called. A few methods skip the handler: getData and saveData share SpUtil's default store, and
 * getWDID, localLanguage and logWeb call the device, language and logging helpers directly.
 * shellreq takes a JSON command string and runs it either synchronously or on the UI thread.
 */
package com.selmetix.shell.jsintf

import android.webkit.JavascriptInterface
import app.log.LogHelper
import app.util.SpUtil
import app.device.DeviceId
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.init.component.BaseApplication
import com.selmetix.shell.constant.ParamsKey
import com.selmetix.shell.handler.ReactHandler
import com.selmetix.shell.handler.ShellCommandHandler
import app.pinyin.LanguageUtils

open class WindJsInterface : IWindJsInterface {

    /**
     * Set only by setShellProxy; because it is lateinit, any method that uses it throws if the
     * page calls in before that assignment.
     */
    private lateinit var handler: ReactHandler

    @JavascriptInterface
    fun addAppFromWebWithFunctionId(functionId: String?) {
        handler.execute(
            "addAppFromWebWithFunctionId",
            ParamsKey.map(functionId ?: "")
        )
    }

    @JavascriptInterface
    fun addstocks(windcodeList: Array<String?>?, callback: String?) {
        // The whole code array is flattened into one string by ParamsKey.arrayAnyToString and sent
        // under "arrayString", next to the callback name.
        handler.execute(
            "addStock",
            hashMapOf(
                Pair<String, String>("arrayString", ParamsKey.arrayAnyToString(windcodeList)),
                Pair("callback", callback ?: "")
            )
        )
    }

    @JavascriptInterface
    fun callPayResult(status: String?) {
        handler.execute(
            "callPayResult",
            ParamsKey.map(status ?: "")
        )
    }

    @JavascriptInterface
    fun castScreenAction(cmdId: String?) {
        handler.execute(
            "castScreenAction",
            hashMapOf<String, String>(Pair("id", cmdId ?: ""))
        )
    }

    @JavascriptInterface
    fun checkFundPrivacyPolicy() {
        handler.execute("checkFundPrivacyPolicy")
    }

    @JavascriptInterface
    fun closeLandScape() {
        handler.execute("closeLandScape")
    }

    @JavascriptInterface
    fun closeWeb() {
        handler.execute("closeWeb")
    }

    /**
     * Both spellings are exposed: closeWebView sends the "closeWebview" command, while
     * closeWebview sends "closeWeb".
     */
    @JavascriptInterface
    fun closeWebView() {
        handler.execute("closeWebview")
    }

    @JavascriptInterface
    fun closeWebview() {
        handler.execute("closeWeb")
    }

    @JavascriptInterface
    fun getAuthAMInfo(): String {
        // The nullable cast turns a null result into an empty string, but a non-String result
        // still makes the cast throw.
        return handler.execute("authAmInfo") as String? ?: ""
    }

    @JavascriptInterface
    fun getData(moduleName: String?, key: String?): String? {
        // The key joins module and key with an underscore, the same scheme saveData writes with.
        // For example, "quote" and "last" read "quote_last". A null part becomes the text "null",
        // and a missing entry returns the empty string.
        return SpUtil.getDefault()
            .getString(moduleName + "_" + key, "")
    }

    @JavascriptInterface
    fun getFundAuthStatus(): Boolean? {
        // The safe cast means a null result, or any non-Boolean one, reports true.
        return handler.execute("getFundAuthStatus") as? Boolean ?: true
    }

    @JavascriptInterface
    fun getOpenFundStatus(): Boolean? {
        return handler.execute("getOpenFundStatus") as? Boolean ?: true
    }

    @JavascriptInterface
    fun getStockType(windcode: String?): Int {
        // The hard cast requires the handler to return an Int for this command; null or any other
        // type makes it throw.
        return handler.execute(
            "getStockType",
            ParamsKey.map(windcode ?: "")
        ) as Int
    }

    @JavascriptInterface
    fun getUpDownColorSetting(): String {
        return handler.execute("getUpDownColorSetting") as String? ?: ""
    }

    @JavascriptInterface
    fun getWDID(): String {
        // Needs no handler, so it works even before setShellProxy; the ID comes from the
        // application instance.
        return DeviceId.getDeviceId(BaseApplication.getInstance())
    }

    @JavascriptInterface
    fun getdevicetoken(): String? {
        return handler.execute("getDeviceToken") as String?
    }

    @JavascriptInterface
    fun getinfo(keys: String?): String? {
        return handler.execute("getUserInfo", ParamsKey.map(keys ?: "")) as String?
    }

    @JavascriptInterface
    fun getphone(): String? {
        return handler.execute("getPhone") as String?
    }

    @JavascriptInterface
    fun getsessionid(): String? {
        return handler.execute("getSession") as String?
    }

    @JavascriptInterface
    fun getskin(): String? {
        return handler.execute("getSkin") as String?
    }

    @JavascriptInterface
    fun getsnapshot(): String {
        return handler.execute("getsnapshot") as? String ?: ""
    }

    @JavascriptInterface
    fun gettoken(): String {
        return handler.execute("gettoken") as String? ?: ""
    }

    @JavascriptInterface
    fun getuserid(): String? {
        return handler.execute("getUserId") as String?
    }

    @JavascriptInterface
    fun hideTopBarButton(hide: Int) {
        // The flag travels as text, so 1 is sent as "1".
        handler.execute(
            "hideTopBarButton",
            ParamsKey.map("$hide")
        )
    }

    @JavascriptInterface
    fun isNetworkAvailable(): Int {
        // Any result that is not an Int, null included, reports 0.
        return handler.execute("isNetworkAvailabel") as? Int ?: 0
    }

    @JavascriptInterface
    fun isWifiAvailable(): Int {
        return handler.execute("isWifiAvailable") as? Int ?: 0
    }

    @JavascriptInterface
    fun isonymous(): Boolean {
        return handler.execute("isOnymous") as? Boolean ?: true
    }

    @JavascriptInterface
    fun localLanguage(): String {
        // Every language other than English reports "cn".
        return if (LanguageUtils.isEnglish()) "en" else "cn"
    }

    @JavascriptInterface
    fun logWeb(tag: String?, message: String?) {
        // The tag gets a "WebLog_" prefix: tag "chart" logs as "WebLog_chart", and a null tag as
        // "WebLog_null".
        LogHelper.info("WebLog_$tag", message)
    }

    @JavascriptInterface
    fun login(callback: String?) {
        // Uses the same "openApp" command as openapp, but sends the value under an explicit
        // "callback" key instead of going through ParamsKey.map.
        handler.execute("openApp", hashMapOf("callback" to (callback ?: "")))
    }

    @JavascriptInterface
    fun messageDispatcher(msg: String) {
        // msg is a non-null parameter, so Kotlin's parameter check rejects a null passed from the
        // page before the handler is reached.
        handler.execute(
            "messageDispatcher",
            ParamsKey.map(msg)
        )
    }

    @JavascriptInterface
    fun openLandScape() {
        handler.execute("openLandScape")
    }

    @JavascriptInterface
    fun openapp(scheme: String?) {
        handler.execute(
            "openApp",
            ParamsKey.map(scheme ?: "")
        )
    }

    @JavascriptInterface
    fun poproot() {
        handler.execute("popvc_root")
    }

    @JavascriptInterface
    fun popvc() {
        handler.execute("popvc")
    }

    @JavascriptInterface
    fun qrcodeContent(): String? {
        return handler.execute("qrcodeContent") as String?
    }

    @JavascriptInterface
    fun refresh() {
        handler.execute("refresh")
    }

    @JavascriptInterface
    fun refreshFundPosition() {
        handler.execute("refreshFundPosition")
    }

    @JavascriptInterface
    fun refreshSession() {
        handler.execute("refreshSession")
    }

    @JavascriptInterface
    fun relogin() {
        handler.execute("relogin")
    }

    @JavascriptInterface
    fun requestGps(callback: String?) {
        handler.execute(
            "requestGps",
            hashMapOf<String, String>(Pair("callback", callback ?: ""))
        )
    }

    @JavascriptInterface
    fun routingToAllApps() {
        handler.execute("routingToAllApps")
    }

    @JavascriptInterface
    fun saveData(moduleName: String?, key: String?, value: String?): Int {
        // Written under the same moduleName_key scheme that getData reads; the method reports 1
        // whatever the store does.
        SpUtil.getDefault().putString(moduleName + "_" + key, value)
        return 1
    }

    @JavascriptInterface
    fun sendPrivacyPolicyResult(result: String) {
        // The result is only logged. The handler just receives "closeWeb", so the page's value
        // never reaches it.
        LogHelper.debug("WebView", "result = $result")
        handler.execute("closeWeb")
    }

    @JavascriptInterface
    fun setFundAuthStatus(authStatus: String?) {
        handler.execute(
            "setFundAuthStatus",
            ParamsKey.map(authStatus ?: "")
        )
    }

    @JavascriptInterface
    fun setOpenFundStatus(openStatus: String?) {
        handler.execute(
            "setOpenFundStatus",
            ParamsKey.map(openStatus ?: "")
        )
    }

    @JavascriptInterface
    fun setSearchKeywords(item: String?) {
        handler.execute(
            "setSearchKeywords",
            ParamsKey.map(item ?: "")
        )
    }

    /**
     * Must be called before any forwarding method, since it is the only assignment of handler.
     */
    override fun setShellProxy(converter: ReactHandler) {
        handler = converter
    }

    @JavascriptInterface
    fun setWindSearchMoreInfoWithIndex(detailValue: String?) {
        handler.execute(
            "setWindSearchMoreInfoWithIndex",
            ParamsKey.map(detailValue ?: "")
        )
    }

    @JavascriptInterface
    fun setWindSearchScrollWithIndex(index: String?) {
        handler.execute(
            "WindSearchScroll",
            ParamsKey.map(index ?: "")
        )
    }

    @JavascriptInterface
    fun setWindSearchTabWithIndex(index: String?) {
        handler.execute(
            "setWindSearchTabWithIndex",
            ParamsKey.map(index ?: "")
        )
    }

    @JavascriptInterface
    fun setWindSearchUnscrollWithIndex(index: String?) {
        handler.execute(
            "WindSearchUnscroll",
            ParamsKey.map(index ?: "")
        )
    }

    @JavascriptInterface
    fun setmultiplepagetitle(mainTitle: String?, subTitle: String?) {
        handler.execute(
            "setMultiplePageTitle",
            ParamsKey.map(mainTitle ?: "", subTitle ?: "")
        )
    }

    @JavascriptInterface
    fun setpagetitle(title: String?) {
        handler.execute(
            "setPageTitle",
            ParamsKey.map(title ?: "")
        )
    }

    @JavascriptInterface
    fun settoken(token: String?) {
        handler.execute(
            "settoken",
            ParamsKey.map(token ?: "")
        )
    }

    @JavascriptInterface
    fun shareContent(id: Int, moduleName: String?, type: Int, data: String?) {
        handler.execute(
            "shareContent",
            ParamsKey.map("$id", moduleName ?: "", "$type", data ?: "")
        )
    }

    /**
     * Alias that forwards to shellreq, with null mapped to an empty string.
     */
    @JavascriptInterface
    fun shell_Req(str: String?): String = shellreq(str ?: "")

    @JavascriptInterface
    fun shellreq(jsondata: String?): String {
        // Sync commands return the handler's result directly; async ones run on the UI thread
        // and the command's message is returned instead.
        return ShellCommandHandler.handleCmd(jsondata ?: "")?.let { cmd ->
            if (cmd.isSync) {
                // This return leaves shellreq itself, not just the let block, so a sync command
                // never reaches the message fallback.
                return handler.execute(cmd.command, cmd.params) as String? ?: ""
            } else {
                // JavaScript interface calls arrive off the main thread, so the command usually
                // runs after shellreq has already returned the message. The page therefore gets no
                // handler result for async commands.
                ThreadUtils.runOnUiThread {
                    // "shellExtraOperate" is an envelope: the real command name is read from
                    // params["command"], and only jsonData and callback are passed on. Missing
                    // entries become empty strings.
                    if (cmd.command == "shellExtraOperate") {
                        cmd.params.let { params ->
                            val ccmd = params["command"] ?: ""
                            handler.execute(ccmd, hashMapOf(
                                "jsonData" to (params["jsonData"] ?: ""),
                                "callback" to (params["callback"] ?: ""))
                            )
                        }
                    } else {
                        handler.execute(cmd.command, cmd.params)
                    }
                }
            }
            // Returning cmd lets the async path answer with cmd.message, or an empty string if the
            // message is null.
            cmd
        }?.message ?: ""
    }

    @JavascriptInterface
    fun tel(number: String?, remindMsg: String?) {
        // Sent as the "phoneCall" command, with the number and the reminder text in that order.
        handler.execute("phoneCall", ParamsKey.map(number ?: "", remindMsg ?: ""))
    }

    /**
     * Single-argument form of useraction; the two-argument form below sends the same "userAction"
     * command with jsonData added.
     */
    @JavascriptInterface
    fun useraction(id: String?) {
        handler.execute(
            "userAction",
            hashMapOf<String, String>(Pair("id", id ?: ""))
        )
    }

    @JavascriptInterface
    fun webSbuscribeDestroy(subscribeID: Int) {
        handler.execute(
            "webSubscribeDestroy",
            ParamsKey.map("$subscribeID")
        )
    }

    @JavascriptInterface
    fun webShare(
        type: Int,
        title: String?,
        content: String?,
        url: String?,
        imageType: Int
    ) {
        handler.execute(
            "webShare",
            ParamsKey.map("$type", title ?: "", content ?: "", url ?: "", "$imageType")
        )
    }

    @JavascriptInterface
    fun webSpeedRequest(
        cmdID: String,
        params: String?,
        callbackName: String?
    ): Int {
        // Returns the handler's Int result, or 0 when the result is null or not an Int.
        return handler.execute(
            "webSpeedRequest",
            ParamsKey.map(cmdID, params ?: "", callbackName ?: "")
        ) as? Int ?: 0
    }

    @JavascriptInterface
    fun webSpeedRequestDestroy(requestID: Int) {
        handler.execute(
            "webSpeedRequestDestroy",
            ParamsKey.map("$requestID")
        )
    }

    @JavascriptInterface
    fun webSubscribe(subscribeID: Int, windCodes: String?, conditions: String?) {
        handler.execute(
            "webSubscribe",
            ParamsKey.map("$subscribeID", windCodes ?: "", conditions ?: "")
        )
    }

    @JavascriptInterface
    fun webSubscribeCreate(callbackName: String?): Int {
        // The callback name goes under "callback". Any non-Int result yields 0, and webSubscribe,
        // webUnsubscribe and webSbuscribeDestroy each take an Int subscribeID.
        return handler.execute(
            "webSubscribeCreate",
            hashMapOf(
                Pair<String, String>(
                    "callback", callbackName ?: ""
                )
            )
        ) as? Int ?: 0
    }

    @JavascriptInterface
    fun webUnsubscribe(subscribeID: Int) {
        handler.execute(
            "webUnsubscribe",
            ParamsKey.map("$subscribeID")
        )
    }

    /**
     * Overload of useraction with a jsonData entry; null arguments become empty strings.
     */
    @JavascriptInterface
    fun useraction(funId: String?, jsonParams: String?) {
        handler.execute(
            "userAction",
            hashMapOf(
                "id" to (funId ?: ""),
                "jsonData" to (jsonParams ?: "")
            )
        )
    }

}
