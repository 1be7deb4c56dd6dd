/*
 * Rewrites each request passing through by adding headers, query parameters and, for url-encoded
 * form POSTs, extra form fields, then passes it down the chain. Headers come from the registered
 * HeaderProvider list when it is non-empty, and otherwise from the headers map. The raw
 * extraHeaderLines are appended after either source. The maps are ConcurrentHashMap instances, and
 * the provider list is iterated and added to under a lock on itself. Any exception from the rest
 * of the chain is rethrown as an IOException.
 */
package app.http

import android.text.TextUtils
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap

class ParamsInterceptor : Interceptor {
    var queryParams: MutableMap<String, String> = ConcurrentHashMap<String, String>()
    var formParams: MutableMap<String, String> = ConcurrentHashMap<String, String>()
    var headers: MutableMap<String, String> = ConcurrentHashMap<String, String>()
    /**
     * Each entry is a raw "Name: value" line. Headers.Builder.add throws IllegalArgumentException
     * if a line has no colon.
     */
    var extraHeaderLines: MutableList<String> = Vector<String>()
    var helpers = mutableListOf<HeaderProvider>()

    /**
     * A provider already in the list, compared by equals, is not added again.
     */
    fun addHelper(helper: HeaderProvider) {
        synchronized(helpers) {
            if (!helpers.contains(helper)) {
                helpers.add(helper)
            }
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val bodyOfBuilder: FormBody.Builder
        val newRequest: Request
        var response: Response?
        val requestBuilder = request.newBuilder()
        // header
        val headersBuilder = request.headers.newBuilder()
        // Providers run in registration order, and set replaces any header with the same name. A
        // later provider therefore overrides an earlier one and the original request.
        if (helpers.size > 0) {
            synchronized(helpers) {
                for (provider: HeaderProvider in helpers) {
                    provider.headersFor(request.url.toString()).forEach { entry ->
                        headersBuilder[entry.key] = entry.value
                    }
                }
            }
        } else if (!headers.isEmpty()) {
            // Reached only when no providers are registered; the map uses the same replace
            // behaviour.
            for ((key, value) in headers) {
                if (key != null && value != null) {
                    headersBuilder[key] = value
                }
            }
        }
        if (extraHeaderLines.size > 0) {
            for (line in extraHeaderLines) {
                // add appends without removing existing values, so a name can end up with several
                // values.
                headersBuilder.add(line)
            }
        }
        requestBuilder.headers(headersBuilder.build())

        val httpUrl = request.url
        // add query parameters
        if (!queryParams.isEmpty()) {
            // addQueryParameter appends, so /a?x=1 with {y=2} becomes /a?x=1&y=2, and a key
            // already in the URL appears twice.
            httpUrl.newBuilder().also {
                addQueryParams(it, requestBuilder, queryParams)
            }
        }

        // add post parameters
        if (!formParams.isEmpty() && isFormPost(request)) {
            bodyOfBuilder = FormBody.Builder()
            for ((key, value) in formParams) {
                if (key != null && value != null) {
                    bodyOfBuilder.add(key, value)
                }
            }
            val appendBody = bodyOfBuilder.build()
            // The body cannot be null here, because isFormPost returns false when it is missing.
            var body = readBody(request.body!!)
            // Body a=1 plus {b=2} gives a=1&b=2, and an empty body gives just b=2.
            body += (if (body.isNotEmpty()) "&" else "") + readBody(appendBody)
            newRequest = requestBuilder
                .post(
                    body.toRequestBody(
                        "application/x-www-form-urlencoded;charset=UTF-8".toMediaTypeOrNull()
                    )
                )
                .build()
        } else {
            newRequest = requestBuilder.build()
        }
        response = try {
            chain.proceed(newRequest)
        } catch (e: Exception) {
            // Wraps every exception, IOException included, and puts its stack trace in the
            // message.
            throw IOException(
                "DefaultPramsInterceptor proceed error e=" + e.stackTraceToString()
            )
        }
        response = checkResponse(response)
        return response
    }

    private fun checkResponse(response: Response?): Response {
        if (response == null) {
            throw IOException("DefaultPramsInterceptor response = null")
        } else {
            return response
        }
    }

    /**
     * Matches only on the subtype, so the charset and other content-type parameters are ignored.
     */
    private fun isFormPost(request: Request?): Boolean {
        if (request == null) {
            return false
        }
        val method = "POST"
        if (!TextUtils.equals(request.method, method)) {
            return false
        }
        val body = request.body ?: return false
        val mediaType = body.contentType() ?: return false
        val subtype = "x-www-form-urlencoded"
        return TextUtils.equals(mediaType.subtype, subtype)
    }

    companion object {
        @JvmStatic
        fun readBody(request: RequestBody): String {
            var s: String
            try {
                val requestBuffer = Buffer()
                request.writeTo(requestBuffer)
                s = requestBuffer.readUtf8()
            } catch (e: IOException) {
                s = "did not work"
            }
            return s
        }
    }

    private fun addQueryParams(
        urlBuilder: HttpUrl.Builder,
        requestBuilder: Request.Builder, queryParams: MutableMap<String, String>
    ) {
        if (!queryParams.isEmpty()) {
            for ((key, value) in queryParams) {
                urlBuilder.addQueryParameter(key, value)
            }
            val apkUrl = urlBuilder.build()
            requestBuilder.url(apkUrl)
        }
    }

    /**
     * Each Holder object builds its own ParamsInterceptor.
     */
    internal class Holder {
        var instance = ParamsInterceptor()
    }
}
