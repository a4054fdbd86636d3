/*
 * Builds the header set sent with SDK requests: defaultHeaders starts a fresh instance with the
 * language and client headers, callers chain put to add more, and asMap hands the collected pairs
 * to the request.
 */
package in.ubee.private_;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP request headers.
 */
public class RequestHeaders {

    /**
     * Insertion order is kept, so headers go out in the order they were put; putting an existing
     * name replaces its value but keeps its first position.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    /**
     * The headers every SDK request carries.
     */
    public static RequestHeaders defaultHeaders() {
        return new RequestHeaders().put("Accept-Language", LocaleCodec.toTag(java.util.Locale.getDefault()))
                .put("User-Agent", "in.ubee Android " + android.os.Build.VERSION.RELEASE);
    }

    public RequestHeaders put(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Map<String, String> asMap() {
        // Returns the live map itself, so a caller's later change to it also changes these
        // headers.
        return headers;
    }
}
