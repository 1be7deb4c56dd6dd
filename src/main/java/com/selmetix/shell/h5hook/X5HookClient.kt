package com.selmetix.shell.h5hook

import android.text.TextUtils

import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.selmetix.shell.ShellInit
import com.selmetix.shell.h5hook.cache.H5Cache
import com.selmetix.shell.h5hook.cache.RequestCacheObject
import com.selmetix.sky.api.SkyInitApi

import com.blankj.utilcode.util.FileIOUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import app.init.InitManager
import app.trace.log.LogCacheManager
import app.log.LogHelper
import app.util.ThreadHelper
import app.http.HttpClient
import app.util.ResourceUtils
import app.core.util.containsIgnoreCase
import app.core.util.endWithIgnoreCase
import app.core.util.isSameIgnoreCase
import app.core.util.startsWithIgnoreCase

import okhttp3.Request

import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.nio.charset.Charset
import java.util.HashMap
import java.util.LinkedHashMap

open class X5HookClient(webView: WebView) {
    var hookJavascriptInterface: H5HookJavascriptInterface?
    private val webViewClient: WebViewClient
    private var mainUrl: String? = null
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
    var htmlCacheKey: String = ""

    init {
        this.webViewClient = X5HookWebViewClient(this, webView)

        hookJavascriptInterface = H5HookJavascriptInterface()
        webView.setWebViewClient(webViewClient)

        webView.addJavascriptInterface(hookJavascriptInterface!!, "ajaxHook")
    }

    private fun getContentTypeByResHeaders(headers: Map<String, String>?): String {
        if (headers == null || isHtmlUrlByHeaders(headers)) {
            return "text/html"
        }
        val contentType = headers["Content-Type"]
        val contentType2 = headers["content-type"]
        if (!TextUtils.isEmpty(contentType)) {
            return contentType!!
        }
        if (!TextUtils.isEmpty(contentType2)) {
            return contentType2!!
        }
        return "text/html"
    }

    private fun getHtmlCacheKeyByUrl(url: String): String {
        if (url.contains("news.html") && url.contains("#/")) {
            return url.substringBeforeLast("#/")
        }
        return url
    }

    private fun getLocalHtml(request: X5WebResourceRequestAdapter): X5WebResourceResponseAdapter? {
        try {
            LogCacheManager.logAndChain("WebView", " h5 hook H5HookJavascriptInterface getLocalHtml", "url=" + request.lastName)
            val path = request.url.path ?: return null
            val htmlBytes = if (path.startsWithIgnoreCase("/android_asset/")) {
                ResourceUtils.readAsset(path.replaceFirst("/android_asset/", ""))
            } else {
                FileIOUtils.readFile2BytesByStream(request.url.path)
            }
            if (htmlBytes == null) {
                LogCacheManager.logAndChain("WebView",
                    "  h5 hook H5HookJavascriptInterface 文件读取失败path=${request.url.path}"
                )
                return null
            }
            return X5WebResourceResponseAdapter(
                "text/html",
                "utf-8",
                200,
                "ok",
                request.requestHeaders,
                ByteArrayInputStream(injectInterceptToStream(htmlBytes))
            )
        } catch (t: Throwable) {
            t.printStackTrace()
            LogCacheManager.logAndChain(
                "WebView", " h5 hook H5HookJavascriptInterface getLocalHtml error = ",
                t.stackTraceToString()
            )
            return null
        }


    }

    private fun getMimeType(request: X5WebResourceRequestAdapter): String? {
        val url = request.url.toString()
        if (url.startsWith("file://")) {
            return null
        }
        if (url.contains(".css?_v=") || url.endsWith(".css")) {
            return "text/css"
        }
        if (url.contains(".js?_v=") || url.contains(".js?ver=") || url.endsWith(".js") || url.contains(
                ".js?_ver="
            )
        ) {
            return "application/javascript"
        }
        if (url.endsWith("%7D")) {
            return "application/octet-stream"
        }

        for (type in pictureTypes) {
            if (url.endsWith(type.first, true)) {
                return "image/" + type.second
            }
        }
        return null
    }

    private fun htmlOkhttp3Response(request: X5WebResourceRequestAdapter): X5WebResourceResponseAdapter? {
        val stringUrl = request.url.toString()
        val htmlCacheKeyByUrl = getHtmlCacheKeyByUrl(stringUrl)
        val requestCacheObject = H5Cache.REQUEST_CACHE.get(htmlCacheKeyByUrl, 1000L * 60 * 60 * 24)

        if (requestCacheObject != null) {
            htmlCacheKey = htmlCacheKeyByUrl
            if (requestCacheObject.bytes != null) {
                if (System.currentTimeMillis() - requestCacheObject.timestamp > 23 * 60 * 60 * 1000) {
                    ThreadHelper.runAsync {
                        httpGetHtml(stringUrl, htmlCacheKeyByUrl, request)
                    }
                }
                LogCacheManager.logAndChain(
                    "WebView", " h5 hook H5HookJavascriptInterface intercept 使用本地缓存",
                    "url=" + request.lastName
                )
                val contentTypeByResHeaders = getContentTypeByResHeaders(requestCacheObject.headers)
                return X5WebResourceResponseAdapter(
                    contentTypeByResHeaders,
                    "utf-8",
                    200,
                    "ok",
                    requestCacheObject.headers,
                    ByteArrayInputStream(
                        injectInterceptToStream(
                            requestCacheObject.bytes!!,
                            contentTypeByResHeaders
                        )
                    )
                )
            }
        }
        val httpGetHtml = httpGetHtml(stringUrl, htmlCacheKeyByUrl, request)
        if (httpGetHtml?.bytes != null) {
            val contentTypeByResHeaders = getContentTypeByResHeaders(httpGetHtml.headers)
            return X5WebResourceResponseAdapter(
                contentTypeByResHeaders,
                "utf-8",
                200,
                "ok",
                httpGetHtml.headers,
                ByteArrayInputStream(
                    injectInterceptToStream(
                        httpGetHtml.bytes!!,
                        contentTypeByResHeaders
                    )
                )
            )
        }
        return null
    }

    private fun httpGetHtml(
        stringUrl: String,
        htmlCacheKeyByUrl: String,
        request: X5WebResourceRequestAdapter
    ): RequestCacheObject? {
        val sessionHeaders = SkyInitApi.buildSessionHeaders(stringUrl)
        val requestBuilder = Request.Builder().get().url(stringUrl)
        request.requestHeaders.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }
        sessionHeaders.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }
        LogCacheManager.logAndChain(
            "WebView", " h5 hook H5HookJavascriptInterface intercept 下载",
            "url=" + request.lastName
        )
        HttpClient.getInstance().client.newCall(requestBuilder.build()).execute().use { execute ->
        if (execute.isSuccessful) {
            var isImageType = false
            val map: HashMap<String, String> = HashMap()
            for ((key, value) in execute.headers.toMultimap()) {
                if (value.isNotEmpty()) {
                    map[key] = value[0]
                    if (key.isSameIgnoreCase("content-type")) {
                        value.forEach {
                            if (it.isSameIgnoreCase("image")) {
                                isImageType = true
                            }
                        }
                    }
                }

            }
            if(isImageType){
                return null
            }
            val body = execute.body
            if (body != null) {
                val bytes = body.bytes()
                if (bytes != null) {
                    val requestCacheObject = RequestCacheObject()
                    requestCacheObject.timestamp = System.currentTimeMillis()
                    requestCacheObject.headers = map
                    requestCacheObject.bytes = bytes
                    H5Cache.REQUEST_CACHE.put(htmlCacheKeyByUrl, requestCacheObject)
                    LogCacheManager.logAndChain(
                        "WebView", " h5 hook download 成功 ",
                        "url=" + request.lastName
                    )
                    return requestCacheObject
                }
            }
        } else {
            LogCacheManager
                .logAndChain("WebView", " h5 hook download fail ", "url=" + request.lastName)
        }
        }
        return null
    }

    private fun injectInterceptToStream(inputStream: ByteArray,mime:String="text/html",encoding:String="utf-8"): ByteArray {
        try {
            LogCacheManager
                .logAndChain("WebView", " h5 hook injectInterceptToStream 插装")
            val insertInto =
                if (mime.contains("text/html")) {
                    H5HookJavascriptInterface.enableIntercept(inputStream).toByteArray(charset = Charset.forName(encoding))
                } else {
                    inputStream
                }
            LogCacheManager
                .logAndChain("WebView", " h5 hook injectInterceptToStream 插装结束")
            return insertInto
        } catch (t: Throwable) {
        }
        return inputStream;
    }

    private fun isHtmlUrl(request: X5WebResourceRequestAdapter): Boolean {
        if (!"get".isSameIgnoreCase(request.method)) {
            return false
        }
        if (!request.url.toString().startsWithIgnoreCase("http") && request.url.toString().startsWithIgnoreCase("file://")) {
            return false
        }
        if (request.requestHeaders.let {
                return@let isHtmlUrlByHeaders(it)
            }) {
            return true
        }
        return isMainUrl(request.url.toString())
    }

    private fun isHtmlUrlByHeaders(requestHeaders: Map<String, String>): Boolean {
        val accept = requestHeaders["Accept"]
        val contentType = requestHeaders["Content-Type"]
        val contentType2 = requestHeaders["content-type"]
        if (accept.containsIgnoreCase("text/html", true)
            || contentType.containsIgnoreCase("text/html", true)
            || contentType2.containsIgnoreCase("text/html", true)
        ) {
            LogHelper.debug(
                "SkySecurity",
                "accept=$accept contentType=$contentType contentType2=$contentType2"
            )
            return true
        }
        return false;
    }

    private fun isLocalHtml(request: X5WebResourceRequestAdapter): Boolean {
        if (!"get".isSameIgnoreCase(request.method)) {
            return false
        }
        if (!request.url.toString().startsWithIgnoreCase("file://")) {
            return false
        }
        if (request.url.toString().endWithIgnoreCase("html")) {
            return true
        }
        if (request.url.toString().containsIgnoreCase("html#/", true)) {
            return true
        }
        return false
    }

    private fun isMainUrl(stringUrl: String): Boolean {
        if (mainUrl == null) {
            return false
        }
        if ("http://$mainUrl/".containsIgnoreCase(stringUrl, true)) {
            return true
        }
        if ("https://$mainUrl/".containsIgnoreCase(stringUrl, true)) {
            return true
        }
        return false
    }

    private fun loadResourceRequest(request: X5WebResourceRequestAdapter): X5WebResourceResponseAdapter? {
        val mimeType = getMimeType(request)
        if (mimeType != null) {
            LogCacheManager
                .logAndChain("WebView", " h5 hook 资源拦截", "url=" + request.lastName)
            try {
                val urlString = request.url.toString()
                val glideUrl = GlideUrl(urlString) {
                    request.requestHeaders
                }
                val requestBuilder = Glide.with(InitManager.getContext()).asFile()
                requestBuilder.load(glideUrl)
                val fileFutureTarget = requestBuilder.submit()
                val file = fileFutureTarget.get()
                val x5WebResourceResponseAdapter = X5WebResourceResponseAdapter(
                    mimeType, "utf-8", 200, "ok", null, FileInputStream(file)
                )
                LogCacheManager.logAndChain(
                    "WebView", " h5 hook 资源拦截成功",
                    "url=" + request.lastName
                )
                return x5WebResourceResponseAdapter
            }catch (t: Throwable) {
                t.printStackTrace()
                LogCacheManager.logAndChain(
                    "WebView", " h5 hook 资源拦截失败",
                    "url=" + request.lastName
                )
            }
        }
        return null
    }


    fun setHtmlUrl(url: String?) {
        mainUrl = url
    }


    fun shouldInterceptRequest(request: X5WebResourceRequestAdapter): X5WebResourceResponseAdapter? {
        if (!ShellInit.getShellConfig().isEnableH5hook) {
            return null
        }
        try {
            if (isHtmlUrl(request)
                && H5HookJavascriptInterface.intercept(request.url.toString())
            ) {
                LogCacheManager.logAndChain(
                    "WebView", " h5 hook H5HookJavascriptInterface intercept",
                    "url=" + request.url
                )

                val x5WebResourceResponse = htmlOkhttp3Response(request)
                if (x5WebResourceResponse != null) {
                    hookJavascriptInterface?.setHost(request.url.host)
                    LogCacheManager.logAndChain(
                        "WebView", " h5 hook H5HookJavascriptInterface intercept 结束",
                        "url=" + request.lastName
                    )
                    return x5WebResourceResponse
                }
            }
            if (isLocalHtml(request)) {
                val localHtml = getLocalHtml(request)
                if (localHtml != null) {
                    return localHtml
                }
            }
            if (ShellInit.getShellConfig().isEnableH5ResCache) {
                val loadResourceRequest = loadResourceRequest(request)
                if (loadResourceRequest != null) {
                    val map: MutableMap<String, String> = LinkedHashMap()
                    map["Access-Control-Allow-Origin"] = "*"
                    map["Access-Control-Allow-Methods"] = "POST, GET, OPTIONS, DELETE, PUT"
                    map["Access-Control-Max-Age"] = "3600"
                    map["Access-Control-Allow-Headers"] = "Content-Type,Access-Token,Authorization"
                    loadResourceRequest.responseHeaders = map
                    loadResourceRequest.setStatusCodeAndReasonPhrase(
                        200,
                        "ok"
                    )
                    return loadResourceRequest
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            LogCacheManager.logAndChain(
                "WebView", " h5 hook shouldInterceptRequest error =",
                t.stackTraceToString()
            )
        }
        return null
    }


}
