/*
 * Accumulates a feed's ads across pages. The JSON constructor parses one response through
 * AdConverter, using the page's ad type. append merges a later page into this one, so the list
 * keeps growing while nextToken always points past the newest page.
 */
package in.ubee.api.models;

import in.ubee.api.ads.AdType;
import in.ubee.private_.AdConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of a feed, page after page, with the token that asks for the page after the last one.
 * A page response is {"ads": [ad, ...], "next_token": "..."}.
 */
public class AdPage {

    private final List<AdData> ads;
    private final AdType adType;
    private String nextToken;

    public AdPage(List<AdData> ads, AdType adType) {
        this.ads = ads;
        this.adType = adType;
    }

    public AdPage(JSONObject response, AdType adType) throws JSONException {
        this(new ArrayList<AdData>(), adType);
        JSONArray items = response.optJSONArray("ads");
        // A missing "ads" array gives an empty page instead of an error. A malformed item throws
        // JSONException.
        for (int i = 0; items != null && i < items.length(); i++) {
            ads.add(AdConverter.convert(items.getJSONObject(i), adType));
        }
        // isNull is true for a missing key as well as for a JSON null, so both cases end as a null
        // token, meaning there is no further page.
        nextToken = response.isNull("next_token") ? null : response.optString("next_token");
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * Adds the page's ads; the next token becomes the page's own.
     */
    public void append(AdPage page) {
        ads.addAll(page.ads);
        // Overwrites the older token instead of keeping it, so after the last page is appended
        // nextToken is null.
        nextToken = page.nextToken;
    }

    public int size() {
        return ads.size();
    }

    public void clear() {
        ads.clear();
        // Also resets the token, so nothing from the old pages remains.
        nextToken = null;
    }

    public AdData get(int index) {
        return ads.get(index);
    }

    public String getNextToken() {
        return nextToken;
    }
}
