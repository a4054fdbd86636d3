/*
 * Splits the query of an MRAID command URI into a map of decoded names and values.
 */
package in.ubee.private_;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The query parameters of an MRAID command URI.
 */
public final class UriParams {

    private UriParams() {
    }

    /**
     * Decodes each name=value pair of the query, e.g. mraid://open?url=http%3A%2F%2Fa.example
     * gives {url=http://a.example}. A name without '=' gets "", a repeated name keeps its last
     * value, and a URI without a query gives an empty map.
     */
    public static Map<String, Object> parse(URI uri) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The raw query keeps its percent-escapes, so splitting on '&' and '=' happens before
        // decoding and an escaped "%26" inside a value does not split it.
        String query = uri.getRawQuery();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            // Empty pairs, as in "a=1&&b=2", are skipped.
            if (pair.length() == 0) {
                continue;
            }
            // Only the first '=' splits, so "k=a=b" gives the value "a=b".
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            // Also turns '+' into a space; a malformed escape such as "%zz" throws
            // IllegalArgumentException.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
