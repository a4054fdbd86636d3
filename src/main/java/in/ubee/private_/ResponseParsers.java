/*
 * Turns raw response bodies into JSON objects; the class and its nested parser hold only static
 * methods.
 */
package in.ubee.private_;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Parsers of response bodies.
 */
public final class ResponseParsers {

    private ResponseParsers() {
    }

    public static final class JsonParser {

        private JsonParser() {
        }

        public static JSONObject parse(byte[] data) throws JSONException {
            // The bytes are always decoded as UTF-8, whatever the platform default; a body whose
            // top level is not a JSON object, such as an array, throws JSONException.
            return new JSONObject(new String(data, Charset.forName("UTF-8")));
        }
    }
}
