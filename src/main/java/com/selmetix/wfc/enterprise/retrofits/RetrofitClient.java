/*
 * Builds one shared Retrofit instance and hands out API implementations from it. The instance is
 * created lazily through a holder class. It sends requests with OkHttp under ten-second timeouts,
 * converts bodies with Gson, and lets interface methods return RxJava 2 types such as Observable.
 */
package com.selmetix.wfc.enterprise.retrofits;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private Retrofit mRetrofit;
    /**
     * Counted in seconds, and used for the connect, read and write timeouts alike.
     */
    private static final int DEFAULT_TIME_OUT = 10;

    //静态内部类：延迟初始化，用不用再创建实例
    private static class RetrofitClientInstance {
        /**
         * The JVM initialises this holder only when getInstance first touches it, so construction
         * is lazy and happens once.
         */
        private static RetrofitClient mInstance = new RetrofitClient();
    }

    public static RetrofitClient getInstance() {
        return RetrofitClientInstance.mInstance;
    }

    private RetrofitClient() {
        //OkHttpClient配置，使用系统默认的证书与主机名校验
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);

        //创建Retrofit
        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://enterprise-service.example/")
                .build();
    }

    //获取对应的service
    public <SVC> SVC getService(Class<SVC> service) {
        // Retrofit generates an implementation of the interface whose annotated paths resolve
        // against the base URL above.
        return mRetrofit.create(service);
    }
}
