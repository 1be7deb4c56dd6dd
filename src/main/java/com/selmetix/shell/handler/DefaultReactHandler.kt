/*
 * Handler that registers one CommonDelegate for its WebView at construction and serves that
 * delegate's stableData as the common parameters.
 */
package com.selmetix.shell.handler

import android.webkit.WebView
import com.selmetix.shell.delegate.CommonDelegate

/**
 * 默认的处理器实现
 * @constructor
 *
 * @param web
 */
class DefaultReactHandler(var web : WebView) : ReactHandler() {
    //注册公共参数
    val commonDelegate = CommonDelegate(web)
    init{
        registerDelegate(commonDelegate)
    }

    override fun getCommonParams(): Map<String, String> {
        return commonDelegate.stableData
    }
}
