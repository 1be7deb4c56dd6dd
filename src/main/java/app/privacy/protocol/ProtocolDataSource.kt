/*
 * Requests the module config from the API address with cmd=showmoduleconfig through the shared
 * HttpClient and reports the outcome through a ProtocolCallback. fetchConfig builds and enqueues
 * the request, and ProtocolResponseCallback turns the network failure or the response into a call
 * to onSuccess or error.
 */
package app.privacy.protocol

import app.contacts.UrlConfig
import app.http.HttpClient
import app.util.JsonUtil
import com.selmetix.wfc.enterprise.protocal.data.ProtocolResp
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response

class ProtocolDataSource {
    fun fetchConfig(callback: ProtocolCallback) {
        val url = UrlConfig.apiAddress.toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("cmd", "showmoduleconfig")
            ?.build()
        // An API address that does not parse ends the call here without notifying the callback.
        if (url == null) return

        val request = Request.Builder()
            .url(url).build()

        HttpClient.getInstance().enqueue(request, ProtocolResponseCallback(callback))
    }

    class ProtocolResponseCallback(private val callback: ProtocolCallback) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // Connection, timeout and unknown-host failures report code 1; every other IOException
            // reports 0.
            when (e) {
                is ConnectException, is SocketTimeoutException, is UnknownHostException -> {
                    callback.error("隐私协议版本检测失败" + e.localizedMessage, 1)
                }

                else -> {
                    callback.error("隐私协议版本检测失败" + e.localizedMessage, 0)
                }
            }
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                val httpCode = response.code
                val body = response.body?.string()
                // Only HTTP 200 with a non-empty body is parsed; a 404 reports code 404, and a 200
                // with an empty body reports 200.
                if (httpCode == 200 && !body.isNullOrEmpty()) {
                    val resp = JsonUtil.fromJson(body, ProtocolResp::class.java)
                    this.callback.onSuccess(resp)
                } else {
                    this.callback.error("隐私协议版本检测失败", httpCode)
                }
            } catch (e: Exception) {
                this.callback.error("隐私协议版本检测失败" + e.localizedMessage, 0)
            }
        }
    }
}
