/*
 * Collects everything needed to send one request: a context, plus a URL and method fixed at
 * construction. Parameters, headers, body and cache options are set afterwards, before the request
 * is handed off. A plain URL means GET; a SignedUrl supplies both URL and method. The getters
 * return the live collections, so changes made after handing off still reach the request.
 */
package in.ubee.private_;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to one of the SDK's servers: URL, method, query parameters, headers, body, cache use.
 */
public class HttpRequest {

    private final Context context;
    private final String url;
    private final int method;
    /**
     * Insertion-ordered, so parameters keep the order they were added in; adding a name again
     * replaces its value in place.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final RequestHeaders headers = new RequestHeaders();
    private byte[] body;
    private HttpCacheOptions cacheOptions;

    public HttpRequest(Context context, String url) {
        this(context, url, SignedUrl.GET);
    }

    public HttpRequest(Context context, SignedUrl url) {
        this(context, url.getUrl(), url.getMethod());
    }

    private HttpRequest(Context context, String url, int method) {
        this.context = context;
        this.url = url;
        this.method = method;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addHeaders(RequestHeaders more) {
        // Copies the entries into this request's header map; a name already present takes the new
        // value.
        headers.asMap().putAll(more.asMap());
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setBody(JSONObject json) {
        // The JSON text is encoded as UTF-8 bytes, replacing any earlier body.
        this.body = json.toString().getBytes(java.nio.charset.Charset.forName("UTF-8"));
    }

    public void setCacheOptions(HttpCacheOptions options) {
        cacheOptions = options;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public RequestHeaders getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public HttpCacheOptions getCacheOptions() {
        return cacheOptions;
    }
}
