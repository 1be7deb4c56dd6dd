/*
 * Intercepts WebView resource requests when the shell config enables it, trying three routes in
 * order: network HTML GETs, local file HTML, then static resources. Network HTML passes through
 * H5Cache with a 24-hour lifetime and a background refresh after 23 hours. Both HTML routes go
 * through injectInterceptToStream, which rewrites text/html content with
 * H5HookJavascriptInterface.enableIntercept. Resources with a recognised MIME type are fetched
 * through Glide's file cache and given permissive CORS headers. bindingHookClient must run first
 * to install the WebViewClient and the "ajaxHook" interface, and setHtmlUrl supplies the host used
 * to recognise the main page.
 */
package com.selmetix.shell.h5hook

import android.text.TextUtils
import android.webkit.WebView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.selmetix.shell.ShellInit
import com.selmetix.shell.h5hook.cache.H5Cache
import com.selmetix.shell.h5hook.cache.RequestCacheObject
import com.selmetix.sky.api.SkyInitApi
import app.pinyin.FileUtils
import app.http.HttpClient
import app.init.InitManager
import app.log.LogHelper
import app.trace.log.LogCacheManager
import app.util.ResourceUtils
import app.util.ThreadHelper
import app.core.util.containsWithCase
import app.core.util.endsWithIgnoreCase
import app.core.util.isSameIgnoreCase
import app.core.util.startsWithIgnoreCase
import okhttp3.Request
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.nio.charset.Charset

class H5HookClient {

    /**
     * Created by bindingHookClient; while it is null, the setHost call in shouldInterceptRequest
     * is skipped.
     */
    var hookJavascriptInterface: H5HookJavascriptInterface? = null
    /**
     * While this is null, isMainUrl returns false, so only request headers can mark a request as
     * HTML.
     */
    private var mainUrl: String? = null

    /**
     * Written only on a cache hit in htmlOkhttp3Response; a fresh download leaves the previous key
     * in place.
     */
    var htmlCacheKey = ""

    /**
     * 识别图片格式时用
     */
    private val pictureTypes = arrayListOf(
            "png" to "png",
            "jpg" to "jpg",
            "jpeg" to "jpeg",
            "bmp" to "bmp",
            "ico" to "x-icon",
            "webp" to "",
            "x-icon" to "x-icon",
            "vnd.microsoft.icon" to "vnd.microsoft.icon",
            "GIF" to "gif"
    )

    /**
     * Built with a reference back to this client and installed on the WebView by
     * bindingHookClient.
     */
    private val webViewClient = H5HookWebViewClient(this)

    /**
     * Falls back to "text/html" when headers are null, when they already indicate HTML, or when
     * both Content-Type spellings are empty.
     */
    private fun getContentTypeByResHeaders(headers: Map<String, String>?): String {
        var contentType = "text/html"
        if (headers != null && !isHtmlUrlByHeaders(headers)) {
            val contentType1 = headers["Content-Type"]
            val contentType2 = headers["content-type"]
            contentType = when {
                // The exact-case key wins over the lowercase one when both are present.
                !TextUtils.isEmpty(contentType1) -> requireNotNull(contentType1)
                !TextUtils.isEmpty(contentType2) -> requireNotNull(contentType2)
                else -> "text/html"
            }
        }
        return contentType
    }

    /**
     * For example, ".../news.html#/detail/3" becomes ".../news.html", so every hash route of that
     * page shares one cache entry.
     */
    private fun getHtmlCacheKeyByUrl(url: String): String {
        return if (url.contains("news.html") && url.contains("#/")) {
            url.substringBeforeLast("#/")
        } else {
            url
        }
    }

    /**
     * 从文件加载 html
     */
    private fun getLocalHtml(request: WebResourceRequestAdapter): WebResourceResponseAdapter? {
        // Any exception is logged and turns into a null result.
        try {
            LogCacheManager.log("WebView", " h5 hook H5HookJavascriptInterface getLocalHtml", "url=" + request.lastName)
            val path = request.url.path
            val bytes = when {
                path == null -> {
                    return null
                }
                path.startsWithIgnoreCase("/android_asset/") -> {
                    val fileName = path.replaceFirst("/android_asset/", "")
                    ResourceUtils.readAsset(fileName)
                }
                else -> {
                    // Any other path is read directly from the filesystem.
                    FileUtils.readBytes(path)
                }
            }
            if (bytes == null) {
                LogCacheManager.log("WebView", "  h5 hook H5HookJavascriptInterface " +
                        "文件读取失败path=${request.url.path}")
                return null
            }
            // Always answers as UTF-8 text/html with status 200, and reuses the request headers as
            // the response headers.
            return WebResourceResponseAdapter("text/html", "utf-8", 200, "ok", request.requestHeaders, ByteArrayInputStream(injectInterceptToStream(bytes)))
        } catch (t: Throwable) {
            t.printStackTrace()
            LogCacheManager.log("WebView", " h5 hook H5HookJavascriptInterface getLocalHtml error = ", t.stackTraceToString())
        }
        return null
    }

    /**
     * Check order matters: file URLs are ruled out first, and CSS is tested before JS. Versioned
     * URLs such as ".js?ver=2" still count as scripts.
     */
    private fun getMimeType(request: WebResourceRequestAdapter): String? {
        val url = request.url.toString()
        return when {
            url.startsWith("file://") -> null
            url.contains(".css?_v=") || url.endsWith(".css")-> "text/css"
            url.contains(".js?_v=") || url.contains(".js?ver=") || url.endsWith(".js") || url.contains(".js?_ver=") -> "application/javascript"
            // "%7D" is a URL-encoded "}".
            url.endsWith("%7D") -> "application/octet-stream"
            else -> {
                // Suffixes are matched case-insensitively in list order; for example, "logo.PNG"
                // gives "image/png" and "fav.ico" gives "image/x-icon".
                for (pictureType in pictureTypes) {
                    //忽略后缀大小写的图片
                    if (url.endsWith(pictureType.first, true)) {
                        return "image/" + pictureType.second
                    }
                }
                null
            }
        }
    }

    /**
     * 拦截网络 html 请求处理逻辑
     */
    private fun htmlOkhttp3Response(request: WebResourceRequestAdapter): WebResourceResponseAdapter? {
        // The cache key, not the raw URL, is used for both lookup and storage, so hash routes of
        // news.html hit the same entry.
        val url = request.url.toString()
        val cacheKey = getHtmlCacheKeyByUrl(url)
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, the age limit passed to the cache lookup.
        val cacheObject = H5Cache.REQUEST_CACHE.get(cacheKey, 24 * 60 * 60 * 1000L)
        if (cacheObject != null) {
            this.htmlCacheKey = cacheKey
            val bytes1 = cacheObject.bytes
            if (bytes1 != null) {
                //提前过期，然后下载。缓存 24 小时过期，则提前 1 个小时，来下载
                if (System.currentTimeMillis() - cacheObject.timestamp > (23 * 60 * 60) * 1000) {
                    // The stale copy is still returned below, so the refreshed entry only serves
                    // later loads.
                    ThreadHelper.runAsync { httpGetHtml(url, cacheKey, request) }
                }
                LogCacheManager.log("WebView", " h5 hook H5HookJavascriptInterface intercept 使用本地缓存", "url=" + request.lastName)
                val contentType = getContentTypeByResHeaders(cacheObject.headers)
                return WebResourceResponseAdapter(contentType, "utf-8", 200, "ok", cacheObject.headers, ByteArrayInputStream(injectInterceptToStream(bytes1, contentType)))
            }
        }
        // A miss, or an entry without bytes, downloads synchronously on the calling thread before
        // anything is returned.
        val cacheObject2 = httpGetHtml(url, cacheKey, request)
        if (cacheObject2?.bytes != null) {
            val contentType = getContentTypeByResHeaders(cacheObject2.headers)
            return WebResourceResponseAdapter(contentType, "utf-8", 200, "ok", cacheObject2.headers, ByteArrayInputStream(injectInterceptToStream(cacheObject2.bytes!!, contentType)))
        }
        return null
    }

    /**
     * Returns null for failed responses, image responses and empty bodies; only successful
     * non-image bodies are cached.
     */
    private fun httpGetHtml(url: String, cacheKey: String, request: WebResourceRequestAdapter): RequestCacheObject? {
        val skyHeaders = SkyInitApi.buildSessionHeaders(url)
        val builder = Request.Builder()
                .get().url(url)
        // The page's own headers are added first and the session headers after them. addHeader
        // appends, so the same name can be sent twice.
        request.requestHeaders.forEach {
            builder.addHeader(it.key, it.value)
        }
        skyHeaders.forEach {
            builder.addHeader(it.key, it.value)
        }
        LogCacheManager.log("WebView", " h5 hook H5HookJavascriptInterface intercept 下载", "url=" + request.lastName)
        // The call blocks until the response arrives, and use closes the response on every return
        // path.
        HttpClient.getInstance().client.newCall(builder.build()).execute().use { execute ->
        if (execute.isSuccessful) {
            val headers = HashMap<String, String>()
            var isImage = false
            execute.headers.toMultimap().forEach {
                if (it.value.isNotEmpty()) {
                    // Only the first value of each header name is kept in the cached map.
                    headers[it.key] = it.value[0]
                    if (it.key.isSameIgnoreCase("content-type")) {
                        for (value in it.value) {
                            // Each whole content-type value is compared against "image" with
                            // isSameIgnoreCase.
                            if (value.isSameIgnoreCase("image")) {
                                isImage = true
                            }
                        }
                    }
                }

            }
            if (isImage) {//图片不缓存
                return null
            }
            val bytes = execute.body?.bytes()

            if (bytes != null) {
                val cacheObject = RequestCacheObject().apply {
                    this.timestamp = System.currentTimeMillis()
                    this.headers = headers
                    this.bytes = bytes
                }
                // Putting under the same key replaces the previous entry, which is how the
                // background refresh renews the 23-hour window.
                H5Cache.REQUEST_CACHE.put(cacheKey, cacheObject)
                LogCacheManager.log("WebView", " h5 hook download 成功 ", "url=" + request.lastName)
                return cacheObject
            }
        }else{
            LogCacheManager.log("WebView"," h5 hook download fail ","url=" + request.lastName)
        }
        }
        return null
    }

    /**
     * Non-HTML bytes pass through unchanged; HTML becomes the string from enableIntercept, encoded
     * in the given charset.
     */
    private fun injectInterceptToStream(sourc: ByteArray, mime: String = "text/html", charset: String = "utf-8"): ByteArray {
        try {
            LogCacheManager.log("WebView", " h5 hook injectInterceptToStream 插装")
            // A substring test, so "text/html; charset=utf-8" also qualifies.
            val toByteArray = if (mime.contains("text/html")) {
                H5HookJavascriptInterface.enableIntercept(sourc).toByteArray(Charset.forName(charset))
            } else {
                sourc
            }
            LogCacheManager.log("WebView", " h5 hook injectInterceptToStream 插装结束")
            return toByteArray
        } catch (ignored: Throwable) {
        }
        // Any error during injection returns the original bytes, so the page still loads without
        // the hook.
        return sourc
    }

    /**
     * 是否网络 html 请求
     */
    private fun isHtmlUrl(request: WebResourceRequestAdapter): Boolean {
        // Only GET requests count.
        if (!"get".isSameIgnoreCase(request.method)) {
            return false
        }
        if (!request.url.toString().startsWithIgnoreCase("http") && request.url.toString().startsWithIgnoreCase("file://")) {
            return false
        }
        return if (isHtmlUrlByHeaders(request.requestHeaders)) {
            true
        } else isMainUrl(request.url.toString())
    }

    /**
     * Only the exact keys "Accept", "Content-Type" and "content-type" are inspected; other
     * spellings are ignored.
     */
    private fun isHtmlUrlByHeaders(headers: Map<String, String>): Boolean {
        val accept = headers["Accept"]
        val contentType1 = headers["Content-Type"]
        val contentType2 = headers["content-type"]
        if (accept.containsWithCase("text/html", true) ||
                contentType1.containsWithCase("text/html", true) ||
                contentType2.containsWithCase("text/html", true)
        ) {
            LogHelper.debug("SkySecurity", "accept=$accept contentType=$contentType1 contentType2=$contentType2")
            return true
        }
        return false
    }

    private fun isLocalHtml(request: WebResourceRequestAdapter): Boolean {
        if (!"get".isSameIgnoreCase(request.method)) {
            return false
        }
        if (!request.url.toString().startsWithIgnoreCase("file://")) {
            return false
        }
        return request.url.toString().endsWithIgnoreCase("html") ||
                request.url.toString().containsWithCase("html#/", true)
    }

    private fun isMainUrl(url: String): Boolean {
        val mainUrl = this.mainUrl ?: return false
        return "http://$mainUrl/".containsWithCase(url, true) || "https://$mainUrl/".containsWithCase(url, true)
    }

    /**
     * Only URLs that getMimeType recognises are fetched; everything else returns null without any
     * network call.
     */
    private fun loadResourceRequest(request: WebResourceRequestAdapter): WebResourceResponseAdapter? {
        val mimeType = getMimeType(request)
        if (mimeType != null) {
            LogCacheManager.log("WebView", " h5 hook 资源拦截", "url=" + request.lastName)
            try {
                // The GlideUrl header lambda forwards the WebView's request headers to Glide's
                // download.
                val future = Glide.with(InitManager.getContext()).asFile()
                    .load(GlideUrl(request.url.toString()) {
                        request.requestHeaders
                    }).submit()
                // future.get() blocks until Glide has a local file. The headers stay null here and
                // are filled in by shouldInterceptRequest.
                val webResourceResponseAdapter = WebResourceResponseAdapter(mimeType, "utf-8", 200, "ok", null, FileInputStream(future.get()))
                LogCacheManager.log("WebView", " h5 hook 资源拦截成功", "url=" + request.lastName)
                return webResourceResponseAdapter
            } catch (t: Throwable) {
                t.printStackTrace()
                LogCacheManager.log("WebView", " h5 hook 资源拦截失败", "url=" + request.lastName)
            }
        }
        return null
    }

    /**
     * Each call creates a new interface instance, replacing the one used for setHost.
     */
    fun bindingHookClient(webView: WebView) {
        hookJavascriptInterface = H5HookJavascriptInterface()
        webView.webViewClient = this.webViewClient
        webView.addJavascriptInterface(hookJavascriptInterface!!, "ajaxHook")
    }

    /**
     * The value is placed between a scheme and a trailing "/", so it is expected to be a bare host
     * such as "a.com".
     */
    fun setHtmlUrl(url: String?) {
        mainUrl = url
    }

    /**
     * Returns null when the hook is disabled, when no route produces a response, or when any step
     * throws.
     */
    fun shouldInterceptRequest(request: WebResourceRequestAdapter): WebResourceResponseAdapter? {
        if(!ShellInit.getShellConfig().isEnableH5hook){
            return null
        }
        try {
            // The network route also requires H5HookJavascriptInterface.intercept to approve the
            // URL; if it yields nothing, the local and resource routes are still tried.
            if (isHtmlUrl(request)) {//处理网络加载 html
                if (H5HookJavascriptInterface.intercept(request.url.toString())) {
                    LogCacheManager.log("WebView", " h5 hook H5HookJavascriptInterface intercept", "url=" + request.url)
                    val webResourceResponseAdapter = htmlOkhttp3Response(request)
                    if (webResourceResponseAdapter != null) {
                        // The host is recorded only once an HTML response has actually been
                        // produced.
                        hookJavascriptInterface?.setHost(request.url.host)
                        LogCacheManager.log("WebView", " h5 hook H5HookJavascriptInterface intercept 结束", "url=" + request.lastName)
                        return webResourceResponseAdapter
                    }
                }
            }
            // Falls through to the resource route when the file can't be read.
            if (isLocalHtml(request)) {//加载本地 html
                val response = getLocalHtml(request)
                if (response != null) {
                    return response
                }
            }
            //处理由 h5 发起的请求，js、css、图片等。加载资源
            if(ShellInit.getShellConfig().isEnableH5ResCache){
                // Runs only when resource caching is enabled in the shell config.
                val response = loadResourceRequest(request)
                if (response != null) {
                    // These CORS headers become the response's entire header set and allow any
                    // origin.
                    val headers = LinkedHashMap<String, String>()
                    headers["Access-Control-Allow-Origin"] = "*"
                    headers["Access-Control-Allow-Methods"] = "POST, GET, OPTIONS, DELETE, PUT"
                    headers["Access-Control-Max-Age"] = "3600"
                    headers["Access-Control-Allow-Headers"] = "Content-Type,Access-Token,Authorization"
                    response.responseHeaders = headers
                    response.setStatusCodeAndReasonPhrase(200, "ok")
                    return response
                }
            }

        } catch (t: Throwable) {
            // Errors are logged with their full stack trace and the method falls through to return
            // null.
            t.printStackTrace()
            LogCacheManager.log("WebView", " h5 hook shouldInterceptRequest error =", t.stackTraceToString())
        }
        return null
    }
}
