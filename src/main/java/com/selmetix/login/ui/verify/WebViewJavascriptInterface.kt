/*
 * Exposes methods that scripts in a WebView page can call. These include language and skin
 * queries, a session-id lookup, and verification outcomes reported to one ValueCallback2. A pass
 * with a result calls call(result), while closing, quitting or a pass with no result calls
 * onError(-1, "").
 */
package com.selmetix.login.ui.verify

import android.webkit.JavascriptInterface
import app.callback.ValueCallback2
import app.login.status.LoginLanguage
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.init.iface.IData
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.sky.SkyProcessor

/**
 * @describe JAVA中的函数通过此文件提给JS调用
 */
class WebViewJavascriptInterface(var callback: ValueCallback2<String>?) : IData {

    @JavascriptInterface
    fun closeWebview() {
        // JavascriptInterface methods are invoked off the main thread, so the callback is posted
        // to the UI thread.
        ThreadUtils.runOnUiThread { callback?.onError(-1, "") }
    }

    @JavascriptInterface
    fun localLanguage(): String {
        return if (LoginLanguage.isEnglish()) "en" else "cn"
    }

    @JavascriptInterface
    fun getskin(): String {
        return if (ThemeConfig.isWhiteTheme()) "white" else "black"
    }

    @JavascriptInterface
    fun onMachineCheckQuit() {
        ThreadUtils.runOnUiThread { callback?.onError(-1, "") }
    }

    @JavascriptInterface
    fun onMachineCheckPass(result: String?) {
        if (result == null) {
            callback?.onError(-1, "")
        } else {
            ThreadUtils.runOnUiThread { callback?.call(result) }
        }
    }

    @JavascriptInterface
    fun shellreq(jsondata: String?): String? {
        return jsondata?.let {
            val sessionId = if (it.contains("getsessionid")) {
                SkyProcessor.getInstance().getSessionId()
            } else null
            if (it.contains("getuserinfo")) {
                "{}"
            } else sessionId
        }
    }
}
