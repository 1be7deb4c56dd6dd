/*
 * Thin wrappers that build an HttpRequest and enqueue it at once: get sends params as a query
 * string, and both post methods send a JSON body, postJson with no headers.
 */
package app.http;

import java.util.Map;

public class HttpUtil {

    public static void get(String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        HttpRequest request = new HttpRequest("GET", url, params, headers, callback);
        request.enqueue();
    }

    public static void postJson(String url, String jsonBody, HttpCallback callback) {
        postWithParams(url, jsonBody, null, callback);
    }

    public static void postWithParams(String url, String jsonBody, Map<String, String> headers, HttpCallback callback) {
        HttpRequest request = new HttpRequest("POST", url, jsonBody, headers, callback);
        request.enqueue();
    }

}
