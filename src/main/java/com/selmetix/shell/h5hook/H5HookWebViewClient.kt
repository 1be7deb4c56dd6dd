package com.selmetix.shell.h5hook

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The WebViewClient that hands each resource request of the page to [H5HookClient].
 */
class H5HookWebViewClient(private val hookClient: H5HookClient) : WebViewClient() {

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        if (request?.url == null) {
            return super.shouldInterceptRequest(view, request)
        }
        val adapter = WebResourceRequestAdapter(request.url, request.method ?: "GET", request.requestHeaders ?: emptyMap())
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
