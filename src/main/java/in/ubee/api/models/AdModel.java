/*
 * An immutable display ad that carries its HTML content and two flags: whether it is MRAID, and
 * whether its web view runs JavaScript. Everything else comes from BaseAd.
 */
package in.ubee.api.models;

import in.ubee.api.ads.AdType;

import java.util.HashMap;

/**
 * A display ad: HTML content, plain or MRAID.
 */
public class AdModel extends BaseAd {

    private final String content;
    private final boolean mraid;
    private final boolean javaScriptEnabled;

    public AdModel(String id, AdType adType, String defaultUrl, String defaultDeeplink,
                   HashMap<String, String> urlsByKey, HashMap<String, String> deeplinksByKey,
                   String content, boolean mraid, boolean javaScriptEnabled) {
        super(id, adType, defaultUrl, defaultDeeplink, urlsByKey, deeplinksByKey);
        this.content = content;
        this.mraid = mraid;
        this.javaScriptEnabled = javaScriptEnabled;
    }

    public String getContent() {
        return content;
    }

    public boolean isMraid() {
        return mraid;
    }

    public boolean isJavaScriptEnabled() {
        return javaScriptEnabled;
    }
}
