/*
 * Records OkHttp call lifecycle events in LogCacheManager, keyed by the request URL string, while
 * the logging level is HEADERS or above. callStart opens a builder for that URL with the OKHttp
 * file name, a limit of 1 and a 6000 ms timeout. The later events, from DNS lookup through
 * connection, request, response and release, pass the same URL key to logAndChain, and callEnd
 * passes it to log. The level is checked again on every event, so a change during a call affects
 * only the events after it. Failure events carry the exception's full stack trace.
 */
package app.http

import app.trace.log.LogCacheManager
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

class HttpEventListener : EventListener() {
    /**
     * HttpLoggingInterceptor.Level is an enum compared by declaration order NONE, BASIC, HEADERS,
     * BODY, so only HEADERS and BODY enable logging.
     */
    fun shouldLog(): Boolean {
        return LogConfig.logLevel() >= HttpLoggingInterceptor.Level.HEADERS
    }

    /**
     * Uses log rather than logAndChain, unlike the events between callStart and here.
     */
    override fun callEnd(call: Call) {
        if (shouldLog()) {
            LogCacheManager.log(call.request().url.toString(), "callEnd")
        }
    }

    /**
     * OkHttp sends this instead of callEnd when the call fails.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        if (shouldLog()) {
            LogCacheManager
                .logAndChain(call.request().url.toString(), "callFailed ioe=" + ioe.stackTraceToString())
        }
    }

    /**
     * OkHttp sends this first for each call, so the builder is set up under the URL string that
     * every later event passes.
     */
    override fun callStart(call: Call) {
        if (shouldLog()) {
            val logBuilder = LogCacheManager
                .newBuilder(call.request().url.toString())
                .setFileName("OKHttp")
                .setLimit(1)
                .setTimeoutMillis(6000L)
            logBuilder.log("callStart", " >>>>>")
        }
    }

    /**
     * OkHttp may report cancellation at any stage of the call.
     */
    override fun canceled(call: Call) {
        if (shouldLog()) {
            LogCacheManager.logAndChain(call.request().url.toString(), "canceled")
        }
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        if (shouldLog()) {
            LogCacheManager
                .logAndChain(call.request().url.toString(), "connectEnd address=$inetSocketAddress proxy=$proxy")
        }
    }

    /**
     * The address and proxy are logged, but the exception is not. OkHttp may try further routes
     * after this event.
     */
    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?, ioe: IOException
    ) {
        if (shouldLog()) {
            LogCacheManager
                .logAndChain(call.request().url.toString(), "connectFailed address=$inetSocketAddress proxy=$proxy")
        }
    }

    /**
     * DNS, connect and TLS events appear only when a new connection is opened. A reused pooled
     * connection goes straight to connectionAcquired.
     */
    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        if (shouldLog()) {
            LogCacheManager
                .logAndChain(call.request().url.toString(), "connectStart address=$inetSocketAddress proxy=$proxy")
        }
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        if (shouldLog()) {
            // Logs the socket's toString, which shows its remote address and ports.
            LogCacheManager
                .logAndChain(call.request().url.toString(), "connectionAcquired " + connection.socket())
        }
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        if (shouldLog()) {
            LogCacheManager
                .logAndChain(call.request().url.toString(), "connectionReleased " + connection.socket())
        }
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        if (shouldLog()) {
            // The list is turned into an array so that contentDeepToString prints every resolved
            // address.
            LogCacheManager
                .logAndChain(call.request().url.toString(), "dnsEnd " + inetAddressList.toTypedArray().contentDeepToString())
        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        if (shouldLog()) {
            LogCacheManager.logAndChain(call.request().url.toString(), "dnsStart")
        }
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        if (shouldLog()) {
            // byteCount goes to logAndChain as a separate argument, not inside the message text.
            LogCacheManager.logAndChain(call.request().url.toString(), "requestBodyEnd", "byteCount=$byteCount")
        }
    }

    override fun requestBodyStart(call: Call) {
        if (shouldLog()) {
            LogCacheManager.logAndChain(call.request().url.toString(), "requestBodyStart")
        }
    }

    override fun requestFailed(call: Call, ioe: IOException) {
        if (shouldLog()) {
            LogCacheManager
                .logAndChain(call.request().url.toString(), "requestFailed ioe=" + ioe.stackTraceToString())
        }
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        if (shouldLog()) {
            LogCacheManager.logAndChain(call.request().url.toString(), "requestHeadersEnd")
        }
    }

    override fun requestHeadersStart(call: Call) {
        if (shouldLog()) {
            LogCacheManager.logAndChain(call.request().url.toString(), "requestHeadersStart")
        }
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        if (shouldLog()) {
            LogCacheManager.logAndChain(call.request().url.toString(), "responseBodyEnd", "byteCount=$byteCount")
        }
    }

    override fun responseBodyStart(call: Call) {
        if (shouldLog()) {
            LogCacheManager.logAndChain(call.request().url.toString(), "responseBodyStart")
        }
    }

    override fun responseFailed(call: Call, ioe: IOException) {
        if (shouldLog()) {
            LogCacheManager
                .logAndChain(call.request().url.toString(), "responseFailed ioe=" + ioe.stackTraceToString())
        }
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        if (shouldLog()) {
            LogCacheManager.logAndChain(call.request().url.toString(), "responseHeadersEnd")
        }
    }

    override fun responseHeadersStart(call: Call) {
        if (shouldLog()) {
            LogCacheManager.logAndChain(call.request().url.toString(), "responseHeadersStart")
        }
    }

    /**
     * Sent once the TLS handshake finishes, so it appears only for HTTPS connections.
     */
    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        if (shouldLog()) {
            LogCacheManager.logAndChain(call.request().url.toString(), "secureConnectEnd")
        }
    }

    override fun secureConnectStart(call: Call) {
        if (shouldLog()) {
            LogCacheManager.logAndChain(call.request().url.toString(), "secureConnectStart")
        }
    }
}
