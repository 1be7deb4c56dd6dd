/*
 * Defines what WebViewCache needs from each factory: its exact type for matching releases, a cache
 * size, and construction.
 */
package com.selmetix.shell.cache

import android.content.Context
import com.selmetix.shell.ShellWebView

interface WebViewFactory<T : ShellWebView> {
    fun getType(): Class<T>

    fun getCacheMaxCount(): Int

    fun createWebView(context: Context): T

    fun preLoadUrl(url: String)
}
