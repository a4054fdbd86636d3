package in.ubee.private_;

import java.net.URI;
import java.util.Map;

/**
 * The query parameters of an MRAID command URI.
 */
public final class UriParams {

    private UriParams() {
    }

    public static Map<String, Object> parse(URI uri) {
        throw new UnsupportedOperationException("[ubee-fullscreen]");
    }
}
