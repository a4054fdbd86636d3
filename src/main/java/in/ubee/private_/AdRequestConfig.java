/*
 * Adds paging to the ad request body: the base parameters build the JSON, then the page token and
 * size are appended. For example, nextToken "t" and pageSize 10 add "next_token":"t" and
 * "page_size":10.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request of one feed page: the ad request plus the token of the page and the page size.
 */
public class AdRequestConfig extends AdRequestParams {

    private final String nextToken;
    private final int pageSize;

    public AdRequestConfig(AdType adType, AdRequest adRequest, int timeout, String nextToken, int pageSize) {
        super(adType, adRequest, timeout);
        this.nextToken = nextToken;
        this.pageSize = pageSize;
    }

    /**
     * The request body plus "next_token" (absent for the first page) and "page_size".
     */
    @Override
    public JSONObject toJSON(Context context) throws JSONException, InvalidMappingException {
        // The base body, including "device" when it was set, comes first; the paging keys go into
        // the same object.
        JSONObject json = super.toJSON(context);
        if (nextToken != null) {
            json.put("next_token", nextToken);
        }
        // Always sent, even when 0, unlike the token.
        json.put("page_size", pageSize);
        return json;
    }
}
