/*
 * The abstract base for every received ad. Everything is fixed at construction except the request
 * id and the impression URL, which are set afterwards. Click targets come in two layers: per-key
 * URL and deeplink maps, alongside a default URL and deeplink.
 */
package in.ubee.api.models;

import in.ubee.api.ads.AdType;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The SDK's own model of one received ad: its id and type, the analytics request it came from,
 * and where a click leads (per click key, and by default).
 */
public abstract class AdData implements Serializable {

    private final String id;
    private final AdType adType;
    private final String defaultUrl;
    private final String defaultDeeplink;
    private final HashMap<String, String> urlsByKey;
    private final HashMap<String, String> deeplinksByKey;
    private long requestId;
    private String impressionUrl;

    protected AdData(String id, AdType adType, String defaultUrl, String defaultDeeplink,
                     HashMap<String, String> urlsByKey, HashMap<String, String> deeplinksByKey) {
        this.id = id;
        this.adType = adType;
        this.defaultUrl = defaultUrl;
        this.defaultDeeplink = defaultDeeplink;
        // Null maps become empty ones, so getUrlForKey and getDeeplinkForKey return null for an
        // unknown key instead of throwing.
        this.urlsByKey = urlsByKey != null ? urlsByKey : new HashMap<String, String>();
        this.deeplinksByKey = deeplinksByKey != null ? deeplinksByKey : new HashMap<String, String>();
    }

    public String getId() {
        return id;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    /**
     * @return the URL called once when the ad is first seen, or null
     */
    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getUrlForKey(String key) {
        return urlsByKey.get(key);
    }

    public String getDeeplinkForKey(String key) {
        return deeplinksByKey.get(key);
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public String getDefaultDeeplink() {
        return defaultDeeplink;
    }
}
