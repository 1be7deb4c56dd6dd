/*
 * Builds a shared Retrofit instance and hands out typed service proxies from it. It uses an OkHttp
 * client with ten-second connect, read and write timeouts, Gson body conversion and RxJava 2 call
 * adapters.
 */
package app.net2;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    
    // RetrofitClient持有
    public Retrofit retrofit;
    
    public RetrofitClient() {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://api.example/")
                .build();
    }
    
    public static RetrofitClient getInstance() {
        return SingletonHolder.getInstance();
    }
    
    /**
     * The nested holder creates the instance when it is first touched, normally through
     * getInstance. The constructor stays public, so other instances can still be built.
     */
    public static class SingletonHolder {
        public static RetrofitClient instance = new RetrofitClient();
        
        public static RetrofitClient getInstance() {
            return instance;
        }
    }
    
    /**
     * 定义出接口的API服务
     * 通过接口的class对象，动态代理我们的接口服务
     *
     * @param service 接口的service
     * @return 根据传入的接口动态代理
     */
    public <S> S createService(Class<S> service) {
        // Relative paths in service methods resolve against the fixed base URL; a method taking a
        // full URL overrides it.
        return retrofit.create(service);
    }
}
