/*
 * Marks a signed request as JSON both ways by setting its Content-Type and Accept headers at
 * construction.
 */
package in.ubee.private_;

import android.content.Context;

/**
 * A request whose body and answer are JSON.
 */
public class JsonHttpRequest extends HttpRequest {

    public JsonHttpRequest(Context context, SignedUrl url) {
        super(context, url);
        getHeaders().put("Content-Type", "application/json").put("Accept", "application/json");
    }
}
