/*
 * Declares what a feed offers: loading from a request, fetching the next page, reading ads by
 * index, clearing and listening.
 */
package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdRequest;
import in.ubee.api.models.Ad;

/**
 * A paged feed of ads, loaded page after page.
 */
public interface AdFeedInterface {

    void clear();

    Ad getContent(int index);

    void loadFeed(AdRequest request);

    void loadNextPage();

    void setAdFeedListener(AdFeedListener listener);
}
