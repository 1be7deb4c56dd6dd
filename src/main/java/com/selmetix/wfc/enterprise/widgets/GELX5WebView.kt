/*
 * Sets up an SDK WebView with its settings, JavaScript interfaces and download listener while it
 * is constructed. Page loads pass their URL to the hook client first, and download events are
 * packed into DownloadProperties and handed to the JavaScript bridge. Each view can be listed in
 * the application-wide wkWebViews cache under a key: setWebViewKey adds it, and releaseFromCache
 * removes it by the stored key.
 */
package com.selmetix.wfc.enterprise.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.selmetix.shell.h5hook.H5HookJavascriptInterface
import com.selmetix.shell.h5hook.X5HookClient
import com.selmetix.wfc.enterprise.WFCPublicApplication
import com.selmetix.wfc.enterprise.jsinterface.WFCJavaScriptBridge
import com.selmetix.wfc.enterprise.models.DownloadProperties
import app.intent.web.bridge.WebActions
import app.log.LogHelper
import com.selmetix.log.log1.Logger

class GELX5WebView : WebView, DownloadListener {
    private val jsInterfaceName = "shellObj"

    private var webViewKey: String = ""

    private val javaScriptBridge = WFCJavaScriptBridge()
    private val hookClient: X5HookClient = X5HookClient(this)


    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Property initializers above run before this block, so the bridge, hook client and interface
     * name already exist when initWebView registers them.
     */
    init {
        initWebView()
    }

    private fun initWebView() {
        val webSettings = this.settings

        webSettings.defaultTextEncodingName = "UTF-8"           //设置编码格式
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.databaseEnabled = true
        webSettings.allowFileAccess = true
        webSettings.blockNetworkImage = false
        webSettings.blockNetworkLoads = false
        webSettings.setAppCacheEnabled(true)
        webSettings.setAppCachePath(context.applicationContext.getDir("cache", Context.MODE_PRIVATE).path)

        // 缓存模式：不使用缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false

        webSettings.useWideViewPort = true            //将图片调整到适合webview的大小
        webSettings.loadWithOverviewMode = true       //缩放至屏幕的大小

        webSettings.setGeolocationEnabled(true)
        webSettings.mixedContentMode = 0
        webSettings.setAllowFileAccessFromFileURLs(true)
        webSettings.setAllowUniversalAccessFromFileURLs(true)
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)


        this.isVerticalScrollBarEnabled = false
        this.isHorizontalScrollBarEnabled = false
        this.overScrollMode = View.OVER_SCROLL_NEVER

        // Page scripts reach these objects as the globals shellObj and ajaxHook, so the names must
        // match what the loaded pages call.
        this.addJavascriptInterface(javaScriptBridge, jsInterfaceName)
        this.addJavascriptInterface(H5HookJavascriptInterface(), "ajaxHook")
        this.setDownloadListener(this)

    }

    /**
     * Null URLs are dropped without loading; otherwise the hook client is told the URL before the
     * load starts.
     */
    override fun loadUrl(url: String?) {
        if (url == null)
            return
        LogHelper.debug("devuser", "url:" + url)
        hookClient.setHtmlUrl(url)
        super.loadUrl(url)
    }

    /**
     * Detaching only logs; the cache entry stays until releaseFromCache is called.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger.getInstance().logWithTag("Acme", "wfclog", "onDetachedFromWindow" + webViewKey)

    }

    /**
     * Removes by the key last given to setWebViewKey; exceptions are printed and swallowed rather
     * than passed to the caller.
     */
    fun releaseFromCache() {
        try {
            Logger.getInstance().logWithTag("Acme", "wfclog", "WebView onDestroy" + webViewKey)
            WFCPublicApplication.wkWebViews?.remove(webViewKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the same bridge registered as shellObj, so changes made through it reach page calls.
     */
    public fun getJavaScriptInterface(): WFCJavaScriptBridge {
        return javaScriptBridge
    }

    fun setDelegate(delegate: WebActions) {
        javaScriptBridge.setDelegate(delegate)
    }

    // Registers this view in the application's web view cache under the given key
    fun setWebViewKey(webViewKey: String?) {
        // A null key is ignored and keeps any earlier key; a new key replaces the stored one, so
        // releaseFromCache removes only the latest.
        if (webViewKey != null) {
            this.webViewKey = webViewKey
            WFCPublicApplication.wkWebViews.also {
                it.put(webViewKey, this)
            }
        }
    }


    /**
     * Only collects the callback arguments and hands them to the bridge; the view starts no
     * download itself.
     */
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        val downloadEntity = DownloadProperties()
        downloadEntity.url = url
        downloadEntity.url = url
        downloadEntity.userAgent = userAgent
        downloadEntity.contentDisposition = contentDisposition
        downloadEntity.mimetype = mimetype
        downloadEntity.contentLength = contentLength

        javaScriptBridge.onDownloadStart(downloadEntity)
    }


}
