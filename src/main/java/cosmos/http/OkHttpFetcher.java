/*
 * Fetches a GlideUrl as an InputStream over OkHttp, asynchronously. Glide calls loadData, which
 * builds the request from the URL and its headers, keeps the callback and enqueues the call.
 * OkHttp then calls onResponse or onFailure, which hand a stream or an error to that callback. The
 * stream and body stay in fields so cleanup can close them later. The call field is volatile so
 * cancel sees the call that loadData set, whichever thread cancel runs on.
 */
package cosmos.http;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp 数据拉取实现。
 */
public class OkHttpFetcher implements DataFetcher<InputStream>, Callback {


    public final Call.Factory callFactory;
    public final GlideUrl model;

    public InputStream stream;
    public ResponseBody responseBody;
    public DataFetcher.DataCallback<? super InputStream> callback;
    public volatile Call call;

    public OkHttpFetcher(Call.Factory callFactory, GlideUrl model) {
        this.callFactory = callFactory;
        this.model = model;
    }


    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder builder = new Request.Builder().url(this.model.toStringUrl());
        Iterator<Map.Entry<String, String>> headerIterator = this.model.getHeaders().entrySet().iterator();

        while(headerIterator.hasNext()) {
            Map.Entry<String, String> headerEntry = headerIterator.next();
            builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }

        Request request = builder.build();
        // The callback is stored before enqueue because the OkHttp callbacks read it, and they may
        // fire as soon as the call is queued.
        this.callback = callback;
        this.call = this.callFactory.newCall(request);
        //执行异步网络请求
        this.call.enqueue(this);
    }

    @Override
    public void cleanup() {
        // Closes the stream before the body. An IOException from the stream is ignored, so the
        // body is still closed and the callback still cleared.
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException ignored) {
        }

        if (this.responseBody != null) {
            this.responseBody.close();
        }

        this.callback = null;
    }

    @Override
    public void cancel() {
        // Reads the volatile field once, so the null check and cancel act on the same call. Before
        // loadData runs there is nothing to cancel.
        Call local = this.call;
        if (local != null) {
            local.cancel();
        }

    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.callback.onLoadFailed(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Stored even when the response failed, so cleanup closes the body in both branches.
        this.responseBody = response.body();
        if (response.isSuccessful()) {
            Preconditions.checkNotNull(this.responseBody);
            long contentLength = this.responseBody.contentLength();
            // ContentLengthInputStream ties the stream to the declared length. A body that ends
            // early then fails the read instead of passing on truncated data.
            this.stream = ContentLengthInputStream.obtain(this.responseBody.byteStream(), contentLength);
            this.callback.onDataReady(this.stream);
        } else {
            // Any non-2xx response reaches Glide as an HttpException carrying the status code and
            // message.
            this.callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }

    }
}
