package app.http

import app.log.LogHelper
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/** Logs each request and response of [HttpClient] at the level of [LogConfig]. */
class RequestInterceptor : Interceptor {
    private val logging = HttpLoggingInterceptor { message -> LogHelper.debug("OKHttp", message) }

    override fun intercept(chain: Interceptor.Chain): Response {
        logging.level = LogConfig.logLevel()
        return logging.intercept(chain)
    }
}
