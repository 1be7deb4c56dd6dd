/*
 * Wraps a web request; lastName is the URL text after its final slash.
 */
package com.selmetix.shell.h5hook

import android.net.Uri

class WebResourceRequestAdapter(val url: Uri, val method: String, val requestHeaders: Map<String, String>) {
    val lastName: String by lazy { url.toString().substringAfterLast("/") }
}
