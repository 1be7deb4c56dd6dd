package com.selmetix.shell.cache

import android.content.Context
import android.content.res.AssetManager
import android.os.Build
import android.webkit.WebView

/**
 * Makes the system WebView's own resources (its dialogs, date pickers, strings) reachable from the
 * app's context, which a ShellWebView built on an application or wrapped context needs.
 */
object WebViewHelper {

    @Volatile
    private var loaded = false

    fun loadWebViewResource(context: Context) {
        if (loaded || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val webViewPackage = WebView.getCurrentWebViewPackage() ?: return
        try {
            val addAssetPath = AssetManager::class.java.getMethod("addAssetPath", String::class.java)
            addAssetPath.invoke(context.applicationContext.assets, webViewPackage.applicationInfo.sourceDir)
            loaded = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
