/*
 * Immutable data for a native ad. AdConverter fills the shared click fields through AdData and
 * these texts from the server JSON, and the getters hand them back for the app's own layout. Any
 * text may be null, because AdConverter turns a missing or JSON-null key into null.
 */
package in.ubee.api.models;

import in.ubee.api.ads.AdType;

import java.util.HashMap;

/**
 * A native ad: texts and image URLs that the app or the SDK lays out itself.
 */
public class NativeAd extends AdData {

    private final String title;
    private final String description;
    private final String callToAction;
    private final String highlightText;
    private final String iconUrl;
    private final String mainImageUrl;
    /**
     * Boxed so that an ad without a rating is null rather than 0. AdConverter stores null when
     * "rating" is missing or JSON null.
     */
    private final Double rating;
    private final String nearestRetailsUrl;

    public NativeAd(String id, AdType adType, String defaultUrl, String defaultDeeplink,
                    HashMap<String, String> urlsByKey, HashMap<String, String> deeplinksByKey,
                    String title, String description, String callToAction, String highlightText,
                    String iconUrl, String mainImageUrl, Double rating,
                    String nearestRetailsUrl) {
        // The id, type, default click URL and deeplink, and the per-key maps belong to AdData;
        // only the native texts stay here.
        super(id, adType, defaultUrl, defaultDeeplink, urlsByKey, deeplinksByKey);
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.highlightText = highlightText;
        this.iconUrl = iconUrl;
        this.mainImageUrl = mainImageUrl;
        this.rating = rating;
        this.nearestRetailsUrl = nearestRetailsUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    /**
     * @return the rating, or null when the ad has none
     */
    public Double getRating() {
        return rating;
    }

    /**
     * @return for an offer ad, the URL template of the retails that have the offer
     */
    public String getNearestRetailsUrl() {
        return nearestRetailsUrl;
    }
}
