/*
 * Pairs received ad data with the load state of its response. It also offers an offer-only
 * shortcut to the nearest-retails URL.
 */
package in.ubee.api.models;

import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdLoadState;

import java.io.Serializable;

/**
 * An ad as apps see it: the received ad with the load state of the response it came in.
 */
public class Ad implements Serializable {

    private final AdData data;
    private final AdLoadState loadState;

    public Ad(AdData data, AdLoadState loadState) {
        this.data = data;
        this.loadState = loadState;
    }

    public AdData getData() {
        return data;
    }

    /**
     * @return true for an offer ad, the only kind whose nearest retails can be requested
     */
    public boolean isOffer() {
        return data != null && data.getAdType() == AdType.NATIVE_OFFER;
    }

    public String getNearestRetailsUrl() {
        // Non-offer ads and a null ad yield null. The cast relies on every NATIVE_OFFER ad being a
        // NativeAd.
        return isOffer() ? ((NativeAd) data).getNearestRetailsUrl() : null;
    }
}
