package com.selmetix.shell.h5hook

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * The WebViewClient that hands each resource request of the page to [H5HookClient].
 * A link of the [H5SharedClient] chain, so that a ShellWebView keeps it next to its own client.
 */
class H5HookWebViewClient(private val hookClient: H5HookClient) : H5SharedClient() {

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
