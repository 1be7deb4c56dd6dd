/*
 * Holds one shared OkHttpClient, built once in the holder's static initializer. newBuilder
 * installs the system default trust managers, a hostname verifier that delegates to
 * OkHostnameVerifier, the ParamsInterceptor and a RequestInterceptor in that order, fixed
 * timeouts, a connection pool and an event listener. HttpRequest takes the client from
 * getInstance, and addHeaderProvider registers providers with the same interceptor instance the
 * client was built with.
 */
package app.http;

import android.os.Build;

import app.log.LogHelper;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

public class HttpClient {
    public boolean debugMode = false;
    public final ParamsInterceptor headerInterceptor;
    public final OkHttpClient client;

    public HttpClient() {
        // Must be set before buildClient, because newBuilder adds this field to the client's
        // interceptors.
        headerInterceptor = new ParamsInterceptor.Holder().getInstance();
        client = buildClient();
    }

    public ParamsInterceptor getInterceptor() {
        return headerInterceptor;
    }

    public OkHttpClient buildClient() {
        return newBuilder().build();
    }

    /**
     * 构造一个 Builder响应
     */
    public OkHttpClient.Builder newBuilder() {
        OkHttpClient.Builder builder;
        // On API 29 and up, the trust manager is passed explicitly together with the socket
        // factory; below that, the single-argument form is used. Both branches otherwise set a 6 s
        // connect timeout, a 10 s read timeout and a pool that keeps up to 10 idle connections for
        // 5 minutes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final X509TrustManager trustManager = (X509TrustManager) trustManagers()[0];
            builder = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory(), trustManager)
                    .hostnameVerifier(hostnameVerifier())
                    .connectTimeout(6000, TimeUnit.MILLISECONDS)
                    .addInterceptor(headerInterceptor)
                    .addInterceptor(new RequestInterceptor())
                    .readTimeout(10000, TimeUnit.MILLISECONDS)
                    .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES));
        } else {
            builder = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory())
                    .hostnameVerifier(hostnameVerifier())
                    .addInterceptor(headerInterceptor)
                    .addInterceptor(new RequestInterceptor())
                    .connectTimeout(6000, TimeUnit.MILLISECONDS)
                    .readTimeout(10000, TimeUnit.MILLISECONDS)
                    .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES));
        }

        // Applied after the version split, so both branches get the same listener.
        builder.eventListener(new HttpEventListener());
        return builder;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Response execute(Request request) throws IOException {
        // Blocks the calling thread until the response arrives, so it must not run on the main
        // thread.
        return client.newCall(request).execute();
    }

    public void enqueue(Request request, Callback callback) {
        // Returns at once; callback later runs on an OkHttp worker thread.
        client.newCall(request).enqueue(callback);
    }


    public static HttpClient getInstance() {
        return HttpClientHolder.getInstance();
    }

    /**
     * 动态添加header
     *
     * @param headerProvider headerProvider
     */
    public void addHeaderProvider(HeaderProvider headerProvider) {
        getInterceptor().addHelper(headerProvider);
    }

    public static class HttpClientHolder {
        public static final HttpClient INSTANCE = new HttpClient();

        public static HttpClient getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 验证证书
     */
    public static SSLSocketFactory sslSocketFactory() {
        try {
            // Null key managers mean no client certificate is offered; the trust managers decide
            // which server certificates are accepted.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 使用系统默认的证书校验
    public static TrustManager[] trustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static HostnameVerifier hostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                LogHelper.error("WindHttpClient","WARNING: Hostname is not matched for cert.");
                // The check is delegated through the singleton to verifyHost; the log line is
                // written on every call, whatever the outcome.
                return HttpClient.getInstance().verifyHost(hostname, session);
            }
        };
    }

    /**
     * 校验证书中的主机名
     */
    public boolean verifyHost(String hostname, SSLSession session) {
        // OkHostnameVerifier compares the host against the names in the peer certificate.
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
