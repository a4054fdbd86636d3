/*
 * Maps one server ad object to a model. convert calls toModel, which reads the shared click fields
 * and picks NativeAd, NotificationAd or AdModel by the ad type, and then convert attaches the
 * impression URL. The load state is read separately from the whole response, and toAd pairs it
 * with an ad. A JSONException from a required key reaches the caller.
 */
package in.ubee.private_;

import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdLoadState;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdData;
import in.ubee.api.models.AdModel;
import in.ubee.api.models.NativeAd;
import in.ubee.api.models.NotificationAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns the ad server's JSON into the ad models. An ad is
 * {"id", "click_url", "deeplink", "clicks": {key: {"url", "deeplink"}}, ...} plus, by type:
 * display "content", "mraid", "javascript"; native "title", "description", "call_to_action",
 * "highlight", "icon_url", "main_image_url", "rating", "nearest_retails_url"; notification
 * "title", "text", "callback_url", "display_content", "display_url", "large_icon_url",
 * "big_picture_url" (its click URL is "click_url"). Every ad may have an "impression_url", called
 * once when it is first seen. A response may carry a "load_state" object, kept with its ads.
 */
public final class AdConverter {

    private AdConverter() {
    }

    public static AdData convert(JSONObject json, AdType type) throws JSONException {
        AdData ad = toModel(json, type);
        ad.setImpressionUrl(text(json, "impression_url"));
        return ad;
    }

    private static AdData toModel(JSONObject json, AdType type) throws JSONException {
        String id = text(json, "id");
        String url = text(json, "click_url");
        String deeplink = text(json, "deeplink");
        // Every key under "clicks" gets an entry in both maps, with null where that click has no
        // "url" or "deeplink". For example, {"clicks":{"a":{"url":"u"}}} gives urls {a=u} and
        // deeplinks {a=null}.
        HashMap<String, String> urls = new HashMap<String, String>();
        HashMap<String, String> deeplinks = new HashMap<String, String>();
        JSONObject clicks = json.optJSONObject("clicks");
        if (clicks != null) {
            Iterator<String> keys = clicks.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value under "clicks" must be an object; anything else throws JSONException.
                JSONObject click = clicks.getJSONObject(key);
                urls.put(key, text(click, "url"));
                deeplinks.put(key, text(click, "deeplink"));
            }
        }

        // The native check runs first, so a type that reports both native and notification becomes
        // a NativeAd.
        if (type.isNative()) {
            return new NativeAd(id, type, url, deeplink, urls, deeplinks, text(json, "title"),
                    text(json, "description"), text(json, "call_to_action"), text(json, "highlight"),
                    text(json, "icon_url"), text(json, "main_image_url"),
                    json.isNull("rating") ? null : json.getDouble("rating"), text(json, "nearest_retails_url"));
        } else if (type.isNotification()) {
            return new NotificationAd(id, type, url, deeplink, urls, deeplinks, text(json, "title"),
                    text(json, "text"), url, text(json, "callback_url"), text(json, "display_content"),
                    text(json, "display_url"), text(json, "large_icon_url"), text(json, "big_picture_url"));
        }
        // Any other type is a display ad: "content" is required, "mraid" defaults to false and
        // "javascript" to true.
        return new AdModel(id, type, url, deeplink, urls, deeplinks, json.getString("content"),
                json.optBoolean("mraid"), json.optBoolean("javascript", true));
    }

    /**
     * @return the response's "load_state", or null when it has none
     */
    public static AdLoadState toLoadState(JSONObject json) {
        JSONObject state = json.optJSONObject("load_state");
        // The object is kept inside AdLoadState as its JSON text.
        return state != null ? new AdLoadState(state.toString()) : null;
    }

    /**
     * An error answer carries no load state.
     */
    public static AdLoadState toLoadState(AdvertisementException exception) {
        return null;
    }

    public static Ad toAd(AdData ad, AdLoadState loadState) {
        return new Ad(ad, loadState);
    }

    private static String text(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so both give null rather than
        // an empty string.
        return json.isNull(key) ? null : json.optString(key);
    }
}
