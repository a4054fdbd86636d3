/*
 * An abstract ad type for web view ads. It only forwards its constructor to AdData and exposes the
 * ad type under a second getter name.
 */
package in.ubee.api.models;

import in.ubee.api.ads.AdType;

import java.util.HashMap;

/**
 * An ad shown in a web view. getType is the web view's name for {@link AdData#getAdType()}.
 */
public abstract class BaseAd extends AdData {

    protected BaseAd(String id, AdType adType, String defaultUrl, String defaultDeeplink,
                     HashMap<String, String> urlsByKey, HashMap<String, String> deeplinksByKey) {
        super(id, adType, defaultUrl, defaultDeeplink, urlsByKey, deeplinksByKey);
    }

    public AdType getType() {
        return getAdType();
    }
}
