/*
 * Describes one HTTP call and turns it into an OkHttp Request as soon as it is constructed. build2
 * chooses a file or multipart body when any file field is set; otherwise it picks a query string
 * or a JSON or form body by method, then fixes the scheme, adds headers and builds. enqueue sends
 * the built request through the shared client and forwards the outcome to the HttpCallback, whose
 * handleResponse and postFailure move results to the main thread. ProgressRequestBody wraps
 * single-file and multipart uploads so that onProgress receives the fraction written.
 */
package app.http;

import android.net.Uri;
import android.text.TextUtils;

import com.selmetix.log.log1.Logger;

import app.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class HttpRequest {
    public String url;

    public String method;

    public Map<String, String> params;

    public Map<String, File> fileMap;

    public List<File> files;

    public File file;

    public String fileKey;

    public String mediaType;

    public Map<String, String> headers;

    public OkHttpClient client;

    public Request request;

    public String jsonBody;

    public Request.Builder requestBuilder;

    public HttpCallback callback;

    /**
     * Builds a bare GET with no params, headers or callback; a failure is logged instead of
     * thrown, and request then stays null.
     */
    public HttpRequest(String api) {
        method = "GET";
        url = api;
        try {
            build2();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logThrowableWithMessage("http异常 getInstance=>>> ", e);
        }

    }

    public HttpRequest(String method, String url, Map<String, String> filed, Map<String, String> headers, HttpCallback callback) {
        // Form or query fields with no JSON and no files; for GET they become the query string.
        this(method, url, null, null, null, null, null, null, filed, headers, callback);
    }

    public HttpRequest(String method, String url, String json, Map<String, String> headers, HttpCallback callback) {
        // JSON body, used when the method is POST, PUT or DELETE.
        this(method, url, json, null, null, null, null, null, null, headers, callback);
    }

    public HttpRequest(String method, String url, String json, File file, List<File> files, String fileKey, Map<String, File> fileMap, String mediaType, Map<String, String> filed, Map<String, String> headers, HttpCallback callback) {
        this.method = method;
        this.url = url;
        this.jsonBody = json;
        this.file = file;
        this.files = files;
        this.fileKey = fileKey;
        this.fileMap = fileMap;
        this.mediaType = mediaType;
        params = filed;
        this.headers = headers;
        this.callback = callback;
        // Every field must be set before build2, because it reads them to pick the body.
        build2();
    }

    public final void build2() {
        client = HttpClient.getInstance().getClient();
        requestBuilder = new Request.Builder();
        // Any file field takes precedence over method, and the body is then posted whatever the
        // method string says.
        if (null != file || files != null || fileMap != null) {
            attachBody();
        } else {
            // A method outside these four adds no body, so the builder keeps its default GET.
            switch (method) {
                case "GET": {
                    appendQuery();
                    break;
                }
                case "POST": {
                    requestBuilder.post(buildBody());
                    break;
                }
                case "PUT": {
                    requestBuilder.put(buildBody());
                    break;
                }
                case "DELETE": {
                    requestBuilder.delete(buildBody());
                    break;
                }
            }
        }
        if (!url.startsWith("http")) {
            url = "https://" + url;
        }
        if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
            LogHelper.error("HTTP", "当前为HTTP请求，建议更换为HTTPS请求：" + url);
        }
        requestBuilder.url(url);
        if (null != headers) {
            // addHeader keeps earlier values of the same name instead of replacing them.
            addHeaders();
        }
        // Building here means that later changes to the fields do not affect what enqueue sends.
        request = requestBuilder.build();

    }

    public final RequestBody buildBody() {
        RequestBody body;
        // A non-empty JSON string wins, and params are then ignored.
        if (!TextUtils.isEmpty(jsonBody)) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);
        } else {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            if (null != params) {
                for (String key : params.keySet()) {
                    // Entries with null values are skipped, as in appendQuery and addHeaders.
                    if (null != params.get(key)) {
                        bodyBuilder.add(key, params.get(key));
                    }
                }
            }
            body = bodyBuilder.build();
        }
        return body;
    }

    public final void attachBody() {

        if (null != file) {
            // With no params the file is posted as the raw body; with params, both go into a
            // multipart form.
            if (null == params) {
                attachSingleFile();
            } else {
                attachMultipart();
            }

        } else if (null != files) {
            attachFiles();
        } else if (null != fileMap) {
            attachFileMap();
        }
    }

    public final void appendQuery() {
        if (null != params) {
            // Each pair ends with '&', and the final character is cut off afterwards. For an empty
            // map, or one whose values are all null, only the '?' is added and then removed.
            // Example: {a=1, b=x y} gives "?a=1&b=x%20y".
            url += "?";
            for (String key : params.keySet()) {
                if (null != params.get(key)) {
                    url += Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&";
                }
            }
            url = url.substring(0, url.length() - 1);
        }
    }

    public final void addHeaders() {
        if (null != headers) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (null != value) {
                    requestBuilder.addHeader(key, value);
                }
            }
        }
    }

    public final void attachSingleFile() {
        // A missing file attaches no body, so the request stays a GET.
        if (null != file && file.exists()) {
            RequestBody body = RequestBody.create(MediaType.parse(mediaType), file);
            // Wrapped so that each chunk written reports progress through callback.
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(body, callback);
            requestBuilder.post(progressRequestBody);
        }
    }

    public final void attachMultipart() {
        if (null != params && null != file) {
            MultipartBody.Builder multipartBody = new MultipartBody.Builder();
            multipartBody.setType(MultipartBody.FORM);
            for (String key : params.keySet()) {
                multipartBody.addFormDataPart(key, params.get(key));
            }
            RequestBody body = RequestBody.create(MediaType.parse(mediaType), file);
            // The file part is named by fileKey and carries the file's own name.
            multipartBody.addFormDataPart(fileKey, file.getName(), body);
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(multipartBody.build(), callback);
            requestBuilder.post(progressRequestBody);
        }
    }

    public final void attachFiles() {

        if (null != files) {
            MultipartBody.Builder multipartBody = new MultipartBody.Builder();
            multipartBody.setType(MultipartBody.FORM);
            if (null != params) {
                for (String key : params.keySet()) {
                    multipartBody.addFormDataPart(key, params.get(key));
                }
            }
            // Every file shares the part name fileKey and one mediaType; these bodies are not
            // wrapped for progress.
            for (File file : files) {
                RequestBody body = RequestBody.create(MediaType.parse(mediaType), file);
                multipartBody.addFormDataPart(fileKey, file.getName(), body);
            }
            requestBuilder.post(multipartBody.build());
        }
    }

    public final void attachFileMap() {
        if (null != fileMap) {
            MultipartBody.Builder multipartBody = new MultipartBody.Builder();
            multipartBody.setType(MultipartBody.FORM);
            if (null != params) {
                for (String key : params.keySet()) {
                    multipartBody.addFormDataPart(key, params.get(key));
                }
            }
            // Here each map key becomes the part name, so files can use different names; one
            // mediaType still applies to all of them.
            for (String key : fileMap.keySet()) {
                RequestBody body = RequestBody.create(MediaType.parse(mediaType), fileMap.get(key));
                multipartBody.addFormDataPart(key, fileMap.get(key).getName(), body);
            }
            requestBuilder.post(multipartBody.build());
        }
    }


    public void enqueue() {
        // Sends the request built in the constructor; when callback is null, both outcomes are
        // dropped.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.postFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.handleResponse(call, response);
                }
            }
        });
    }

    /**
     * Ignores this object's request, headers and callback: it sends a plain GET to the given url
     * on the calling thread and returns "" on any failure.
     */
    public String executeSync(String url) {
        String string = "";
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            ResponseBody bodys = response.body();
            string = bodys.string();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logThrowableWithMessage("http异常 execute=>>> ", e);
        }
        return string;
    }

    public static class ProgressRequestBody extends RequestBody {

        public final RequestBody delegate;
        public HttpCallback callback;
        /**
         * Reassigned on each writeTo; the counting sink is also new each time, so the counters
         * cover one write pass only.
         */
        public BufferedSink bufferedSink;

        public ProgressRequestBody(RequestBody delegate, HttpCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        public final Sink wrapSink(BufferedSink bufferedSink) {
            return new ForwardingSink(bufferedSink) {

                long bytesWritten = 0L;
                long totalBytes = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // contentLength is read once, on the first write.
                    if (totalBytes == 0) {
                        totalBytes = contentLength();
                    }
                    bytesWritten += byteCount;
                    // Example: a 2048-byte body written in two 1024-byte chunks reports 0.5 and
                    // then 1.0.
                    final float progress = 1.0f * bytesWritten / totalBytes;
                    // Posted to the main thread because writes happen on an OkHttp thread;
                    // callback must be non-null when the runnable runs.
                    HttpCallback.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress, totalBytes);
                        }
                    });
                }
            };
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            bufferedSink = Okio.buffer(wrapSink(sink));
            delegate.writeTo(bufferedSink);
            // Flushing pushes the bytes held by Okio.buffer through the counting sink, so the last
            // chunk is also reported.
            bufferedSink.flush();
        }
    }

}
