package com.selmetix.shell.h5hook

import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * The X5 WebViewClient that hands each resource request of the page to [X5HookClient].
 */
class X5HookWebViewClient(private val hookClient: X5HookClient, webView: WebView) : WebViewClient() {

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        if (request?.url == null) {
            return super.shouldInterceptRequest(view, request)
        }
        val adapter = X5WebResourceRequestAdapter(request.url, request.method ?: "GET", request.requestHeaders ?: emptyMap())
        val response = hookClient.shouldInterceptRequest(adapter) ?: return super.shouldInterceptRequest(view, request)
        return WebResourceResponse(
            response.mimeType,
            response.encoding,
            response.statusCode,
            response.reasonPhrase,
            response.responseHeaders,
            response.data
        )
    }
}
