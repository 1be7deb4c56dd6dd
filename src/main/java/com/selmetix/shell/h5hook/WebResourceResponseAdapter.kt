package com.selmetix.shell.h5hook

import java.io.InputStream

/**
 * Carries a web response's type, encoding, headers and body stream; status code and reason default
 * to 0 and empty, and are set together.
 */
open class WebResourceResponseAdapter(
    val mimeType: String,
    val encoding: String,
    var statusCode: Int = 0,
    var reasonPhrase: String = "",
    var responseHeaders: Map<String, String>?,
    val data: InputStream
) {
    fun setStatusCodeAndReasonPhrase(code: Int, reason: String) {
        this.statusCode = code
        this.reasonPhrase = reason
    }
}
