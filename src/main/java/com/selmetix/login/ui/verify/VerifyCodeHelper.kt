package com.selmetix.login.ui.verify

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.callback.ValueCallback2
import app.login.res.LoginApi
import login.ui.verify.VerifyCodeDialog

/**
 * 人机校验：在 WebView 中打开校验页面，页面通过 [WebViewJavascriptInterface] 回传结果
 */
object VerifyCodeHelper {
    private const val JS_NAME = "android"

    @SuppressLint("StaticFieldLeak")
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun createView(context: Context, callback: ValueCallback2<String>): View {
        reset()
        val view = WebView(context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.settings.javaScriptEnabled = true
        view.addJavascriptInterface(WebViewJavascriptInterface(callback), JS_NAME)
        view.loadUrl(LoginApi.verifyConfig.url)
        webView = view
        return view
    }

    /** 弹出校验对话框，通过后回调 token */
    fun startVerify(activity: FragmentActivity, callback: ValueCallback2<String>) {
        val dialog = VerifyCodeDialog()
        dialog.callback = callback
        dialog.show(activity.supportFragmentManager, "VerifyCodeDialog")
    }

    /** 页面销毁时释放校验 WebView */
    fun bindLifecycle(lifecycle: Lifecycle, parent: ViewGroup) {
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                reset()
            }
        })
    }

    fun reset() {
        webView?.let {
            it.removeJavascriptInterface(JS_NAME)
            it.destroy()
        }
        webView = null
    }
}
