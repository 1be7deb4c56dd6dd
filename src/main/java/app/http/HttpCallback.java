/*
 * Turns an OkHttp response into main-thread callbacks. handleResponse parses on the calling
 * thread, then postResult runs onSuccess on the main looper. A parse error, or an exception thrown
 * by onSuccess, goes to postFailure, which also runs onFailure on the main looper.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class HttpCallback<T> {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onProgress(float progress, long total) {
    }

    public abstract T parseResponse(Call call, Response response) throws IOException;

    public abstract void onFailure(Call call, Exception e);

    public abstract void onSuccess(T t);


    /**
     * 中转完善 exception 失败回调
     */
    public void postFailure(final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Exceptions from onFailure are only printed, so a failure handler cannot trigger
                // another failure callback.
                try {
                    onFailure(call, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 中转完善 exception value 成功设置
     */
    public final void postResult(final Call call, final T value) {
        mainHandler.post(
                () -> deliverResult(value, call)
        );
    }

    private void deliverResult(Object value, Call call) {
        try {
            // The cast is unchecked; the value comes from parseResponse through postResult.
            onSuccess((T) value);
        } catch (Exception e) {
            postFailure(call, e);
        }
    }

    /**
     * 中转完善 exception
     */
    public void handleResponse(Call call, Response response) {
        try {
            T value = parseResponse(call, response);
            postResult(call, value);
        } catch (Exception e) {
            postFailure(call, e);
        }
    }

    public static abstract class StringCallback extends HttpCallback<String> {
        @Override
        public String parseResponse(Call call, Response response) {
            String result = "";
            try {
                // An IOException yields ""; a null body throws NullPointerException instead, which
                // handleResponse routes to postFailure.
                result = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
