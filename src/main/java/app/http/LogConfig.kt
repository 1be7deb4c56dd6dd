package app.http

import okhttp3.logging.HttpLoggingInterceptor

/** The level of the OkHttp event log ([HttpEventListener] logs from HEADERS up); off by default. */
object LogConfig {
    @JvmStatic
    fun logLevel(): HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.NONE
}
