/*
 * Wraps one lazily created OkHttpClient for blocking and asynchronous requests, and adds static
 * helpers that check URL schemes or prefix a missing one. The shared client takes its timeouts in
 * milliseconds and has its own connection pool. The three-argument execute instead builds a
 * separate client for each call, with timeouts in seconds.
 */
package com.selmetix.wfc.enterprise.retrofits;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WindHttpClient {
  public static final String HTTP_PRE = "http://";
  public static final String HTTPS_PRE = "https://";

  public static final String HTTP_STR  = "http";
  public static final String HTTPS_STR  = "https";

  public static final String HTTP_PORT_STR  = "80";
  public static final String HTTPS_PORT_STR  = "443";

  /**
   * Milliseconds; the first two are passed as the shared client's connect and read timeouts.
   */
  public static final int CONNECT_TIMEOUT = 6000;
  public static final int SO_TIMEOUT = 10000;
  public static final int WAIT_TIMEOUT = 10000;

  public static final int MAX_TOTAL_CONNECTIONS = 800;  //所有host最多线程数目
  public static final int MAX_ROUTE_CONNECTIONS = 400;  //每个host最多线程数目

  private OkHttpClient mHttpClient;

  private static class Holder {
    static WindHttpClient HTTP_CLIENT = new WindHttpClient();
  }

  public static WindHttpClient getInstance() {
    return Holder.HTTP_CLIENT;
  }

  private WindHttpClient() {
    mHttpClient = createHttpClient(CONNECT_TIMEOUT, SO_TIMEOUT);
  }

  // 超时参数单位为毫秒
  private OkHttpClient createHttpClient(int connectTimeOut, int readTimeOut) {
    return new OkHttpClient.Builder()
        .connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS)
        .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
        .connectionPool(new ConnectionPool(10,5, TimeUnit.MINUTES))
        .build();
  }

  public Response execute(final Request request ) throws IOException {
    return mHttpClient.newCall(request).execute();
  }

  public Response execute(final String urlStr) throws IOException {
    Request request = new Request.Builder()
        .url(urlStr)
        .build();
    return mHttpClient.newCall(request).execute();
  }

  public Response execute(Request request, int connTimeout, int readTimeout) throws IOException {
    // A fresh client for this call only, so these timeouts, counted in seconds, leave the shared
    // client's settings and pool untouched.
    OkHttpClient httpClient = new OkHttpClient.Builder()
        .connectTimeout(connTimeout, TimeUnit.SECONDS)
        .readTimeout(readTimeout, TimeUnit.SECONDS)
        .build();
    return httpClient.newCall(request).execute();
  }

  public void enqueue(Request request, Callback responseCallback){
    try {
      mHttpClient.newCall(request).enqueue(responseCallback);
    }catch (Exception e){
      // If creating or enqueuing the call throws at once, the error is printed and reported
      // through onFailure as an IOException with the same message.
      e.printStackTrace();
      responseCallback.onFailure(null,new IOException(e.getMessage()));
    }
  }

  public static String changeUrlToHttp(String url) {
    String ret = url;
    if(null == url) {
      ret = null;
    } else {
      final String tmpUrl = url.toLowerCase();
      StringBuilder sb = new StringBuilder();
      if (!tmpUrl.startsWith(HTTP_PRE) && !tmpUrl.startsWith(HTTPS_PRE)) {
        if (tmpUrl.contains(":" + HTTPS_PORT_STR + "/")) {
          sb.append(HTTPS_PRE);
        } else {
          sb.append(HTTP_PRE);
        }

        sb.append(ret);
        ret = sb.toString();
      }
    }

    return ret;
  }

  public static boolean isHttpUrl(String url) {
    if ( null == url ) {
      return false;
    } else {
      String tmpUrl = url.toLowerCase();
      return (tmpUrl.startsWith(HTTP_PRE) || tmpUrl.startsWith(HTTPS_PRE));
    }
  }
}
