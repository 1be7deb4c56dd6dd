/*
 * Exposes methods that WebView JavaScript can call and turns each call into a named command, with
 * a string map, passed to a ReactHandler. The handler must be set through setShellProxy before any
 * bridged method other than getWDID runs. Null arguments are mostly replaced by empty strings, so
 * the maps hold non-null values. Getters turn the handler's untyped results into strings or
 * booleans with fallbacks. shellreq adds a generic path: it parses a JSON command, runs
 * synchronous ones at once and posts asynchronous ones to the main thread.
 */
package com.selmetix.shell.jsintf

import android.text.TextUtils
import android.webkit.JavascriptInterface
import app.device.DeviceId
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.init.component.BaseApplication
import com.selmetix.shell.constant.ParamsKey
import com.selmetix.shell.handler.ReactHandler
import com.selmetix.shell.handler.ShellCommandHandler

class ShellJsInterface : IWindJsInterface {

    /**
     * Set only by setShellProxy, because it is lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var handler: ReactHandler

    override fun setShellProxy(converter: ReactHandler) {
        // Replaces any earlier handler, and every later bridge call uses the new one.
        this.handler = converter
    }

    /**
     * Both overloads send the same command name: this one passes only the id, and the other also
     * passes jsonData.
     */
    @JavascriptInterface
    fun useraction(id: String?) {
        handler.execute("userAction", hashMapOf("id" to (id ?: "")))
    }

    @JavascriptInterface
    fun useraction(funId: String?, jsonParams: String?) {
        handler.execute("userAction", hashMapOf("id" to (funId ?: ""), "jsonData" to (jsonParams ?: "")))
    }

    @JavascriptInterface
    fun rightmenu(operations: String?) {
        handler.execute("rightMenu", hashMapOf("jsonData" to (operations ?: "")))
    }

    @JavascriptInterface
    fun getAuthAMInfo() {
        handler.execute("authAmInfo")
    }

    @JavascriptInterface
    fun getUpDownColorSetting(): String {
        // A null result becomes an empty string, so JavaScript never receives null from this call.
        return handler.execute("getUpDownColorSetting") as String? ?: ""
    }

    // 分享渠道：0 微信，1 QQ，2 新浪
    @JavascriptInterface
    fun wxshare(options: String?, callback: String?) {
        // TextUtils.isEmpty is true for both null and "", so a share call with either argument
        // missing sends nothing to the handler.
        if (!TextUtils.isEmpty(options) && !TextUtils.isEmpty(callback)) {
            handler.execute("wxShare",

                hashMapOf(
                    "jsonData" to (options ?: ""),
                    "callback" to (callback ?: ""),
                    ParamsKey.key(0) to "0"
                )
            )
        }
    }

    @JavascriptInterface
    fun sinashare(options: String?, callback: String?) {
        // Uses the same guard as wxshare, but tags the call with channel "2".
        if (!TextUtils.isEmpty(options) && !TextUtils.isEmpty(callback)) {
            handler.execute("sinaShare",

                hashMapOf(
                    "jsonData" to (options ?: ""),
                    "callback" to (callback ?: ""),
                    ParamsKey.key(0) to "2"
                )
            )
        }
    }

    @JavascriptInterface
    fun qqshare(options: String?, callback: String?) {
        // Uses the same guard as wxshare, but tags the call with channel "1".
        if (!TextUtils.isEmpty(options) && !TextUtils.isEmpty(callback)) {
            handler.execute("qqShare",

                hashMapOf(
                    "jsonData" to (options ?: ""),
                    "callback" to (callback ?: ""),
                    ParamsKey.key(0) to "1"
                )
            )
        }
    }

    @JavascriptInterface
    fun loadpicture(options: String?, callback: String?) {
        // Uses the same non-empty guard as the share methods, without a channel entry.
        if (!TextUtils.isEmpty(options) && !TextUtils.isEmpty(callback)) {
            handler.execute("loadPicture",

                hashMapOf(
                    "jsonData" to (options ?: ""),
                    "callback" to (callback ?: "")
                )
            )
        }
    }


    @JavascriptInterface
    fun openwebview(url: String?) {
        handler.execute("openwebview", ParamsKey.map(url ?: ""))
    }

    @JavascriptInterface
    fun openapp(scheme: String?) {
        handler.execute("openApp", ParamsKey.map(scheme ?: ""))
    }

    @JavascriptInterface
    fun setpagetitle(title: String?) {
        // Unlike the other setters, a null title sends nothing instead of an empty string.
        if (title == null) return
        handler.execute("setPageTitle", ParamsKey.map(title))
    }

    @JavascriptInterface
    fun settoken(token: String?) {
        handler.execute("settoken", ParamsKey.map(token ?: ""))
    }

    @JavascriptInterface
    fun popvc() {
        handler.execute("popvc")
    }


    @JavascriptInterface
    fun setOpenFundStatus(openStatus: String?) {
        handler.execute("setOpenFundStatus", ParamsKey.map(openStatus ?: ""))
    }

    @JavascriptInterface
    fun getOpenFundStatus(): Boolean? {
        // A null or non-Boolean result yields true, so despite the nullable return type this never
        // returns null.
        return handler.execute("getOpenFundStatus") as? Boolean ?: true
    }

    @JavascriptInterface
    fun setFundAuthStatus(authStatus: String?) {
        handler.execute("setFundAuthStatus", ParamsKey.map(authStatus ?: ""))
    }

    @JavascriptInterface
    fun getFundAuthStatus(): Boolean? {
        // Falls back to true, the same default as getOpenFundStatus.
        return handler.execute("getFundAuthStatus") as? Boolean ?: true
    }

    @JavascriptInterface
    fun getskin(): String? {
        // Has no fallback, so a null result reaches JavaScript as null.
        return handler.execute("getSkin") as String?
    }

    @JavascriptInterface
    fun network(): String {
        // The safe cast turns any null or non-String result into "mobile".
        return (handler.execute("network") as? String) ?: "mobile"
    }

    @JavascriptInterface
    fun gettoken(): String {
        return handler.execute("gettoken") as String? ?: ""
    }

    @JavascriptInterface
    fun closeWebView() {
        handler.execute("closeWebview")
    }

    @JavascriptInterface
    fun getWDID(): String {
        // Reads the cached id straight from the application, without going through the handler, so
        // it also works before setShellProxy.
        return DeviceId.getCachedDeviceId(BaseApplication.getInstance())
    }

    @JavascriptInterface
    fun pagejump(jsondata: String?) {
        handler.execute("pageJump", hashMapOf("jsonData" to (jsondata ?: "")))
    }

    @JavascriptInterface
    fun shell_Req(str: String?): String? {
        // An alias that maps a null argument to "" and delegates to shellreq.
        return shellreq(str ?: "")
    }

    /**
     * 同步命令直接返回执行结果；异步命令在主线程执行，返回命令附带的消息
     */
    @JavascriptInterface
    fun shellreq(jsondata: String?): String {
        val rs = ""
        // When handleCmd returns null, nothing runs and the method returns "".
        val shellCommandHandler = ShellCommandHandler.handleCmd(jsondata ?: "")

        if (shellCommandHandler != null) {
            if (shellCommandHandler.isSync) {
                // Runs on the JavaScript bridge thread, and the caller waits until execute
                // returns. A null result becomes "".
                return handler.execute(shellCommandHandler.command, shellCommandHandler.params) as String? ?: rs
            } else {
                // 在主线程执行，不等待返回结果
                ThreadUtils.runOnUiThread {
                    // shellExtraOperate is unwrapped because its params carry another command
                    // name. For example, params {command: "qqShare", jsonData: "{...}", callback:
                    // "cb"} execute "qqShare" with only jsonData and callback, and any missing key
                    // becomes "".
                    if (shellCommandHandler.command == "shellExtraOperate") {
                        // 扩展操作：从参数中取出次级命令及其数据、回调
                        val subCmd = shellCommandHandler.params["command"] ?: ""
                        val subJsonData = shellCommandHandler.params["jsonData"] ?: ""
                        val subCallback = shellCommandHandler.params["callback"] ?: ""

                        handler.execute(
                            subCmd,

                            hashMapOf(
                                "jsonData" to subJsonData,
                                "callback" to subCallback
                            )
                        )
                    } else {
                        // Other asynchronous commands receive their parsed params unchanged.
                        handler.execute(shellCommandHandler.command, shellCommandHandler.params)
                    }
                }
            }
        }

        // For asynchronous commands this is reached right after posting, before the main thread
        // runs them, so JavaScript gets the command's message rather than a result.
        return shellCommandHandler?.message ?: rs
    }

    @JavascriptInterface
    fun setmultiplepagetitle(mainTitle: String?, subTitle: String?) {
        // Passes the main title first and then the subtitle to ParamsKey.map, with each null
        // becoming "".
        handler.execute(
            "setMultiplePageTitle",

            ParamsKey.map(mainTitle ?: "", subTitle ?: "")
        )
    }

    @JavascriptInterface
    fun savePicToThumb(picture: String?) {
        handler.execute("savePicToThumb", ParamsKey.map(picture ?: ""))
    }

    @JavascriptInterface
    fun addstocks(windcodeList: Array<String?>?, callback: String?) {
        // Only the first code in the array is forwarded, as jsonData. A null or empty array sends
        // nothing.
        if (windcodeList != null && windcodeList.isNotEmpty()) {
            handler.execute("addStocks", hashMapOf("jsonData" to (windcodeList[0] as String)))
        }
    }

    @JavascriptInterface
    fun deletestocks(windcodeList: Array<String?>?, callback: String?) {
        // Follows the same first-element-only rule as addstocks, under the delStocks command.
        if (windcodeList != null && windcodeList.isNotEmpty()) {
            handler.execute("delStocks", hashMapOf("jsonData" to (windcodeList[0] as String)))
        }
    }

}
