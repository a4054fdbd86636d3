package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdError;
import in.ubee.api.models.Ad;

/**
 * Feed callbacks with no-op defaults. When loaded through AdFeedManager.loadFeed, pageNumber is 1
 * for the first page, 2 for the next, and so on.
 */
public abstract class AdFeedListener {

    /**
     * Called when new ads page is loaded.
     *
     * @param pageNumber loaded page number
     * @param itemsNumber loaded items number
     */
    public void onPageLoaded(int pageNumber, int itemsNumber) {
    }

    /**
     * Called when click events occurs. For more information see
     * {@link AdFeedItemListener#onAdClicked}
     *
     * @param ad	ad data that was clicked in the ad
     */
    public void onAdClicked(Ad ad, AdFeedItemView view) {
    }

    /**
     * Called when encountered an error.
     *
     * @param error error type occurred loading feed.
     */
    public void onAdError(AdError error) {
    }
}
