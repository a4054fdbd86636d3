/*
 * Keeps the ad list for a feed and loads it from the ad server one page at a time. loadFeed resets
 * the list and requests the first page with no token, and loadNextPage requests the next page
 * using the token held by the accumulated AdPage. Each request runs through an AdFeedPageLoader,
 * whose callbacks append the page, bump the page counter, clear the loading flag and notify the
 * listener. The loading flag lets a new page start only after the previous one has finished or
 * failed.
 */
package in.ubee.api.ads.feed;

import android.content.Context;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdLoadState;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdData;
import in.ubee.api.models.AdPage;
import in.ubee.private_.AdConverter;
import in.ubee.private_.AdRequestConfig;
import in.ubee.private_.EmptyCheck;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdFeedManager implements AdFeedInterface {

    private final Context context;
    private final AdPage adPage;
    /**
     * Set while a page request is in flight. The loader's page and error callbacks clear it, and
     * so does loadFeed when it cancels a running loader.
     */
    private final AtomicBoolean loading;
    /**
     * Last state reported by the loader, which getContent uses to convert raw AdData into an Ad.
     */
    private AdLoadState loadState;
    private AdFeedListener listener;
    /**
     * Incremented before onPageLoaded is called, so after construction the first page reports 2,
     * and after loadFeed, which calls clear, the first page reports 1.
     */
    private int pageIndex = 1;
    private final int pageSize;
    private AdFeedPageLoader pageLoader;
    /**
     * Request kept from the last loadFeed so that loadNextPage can repeat it with a token.
     */
    private AdRequest request;

    public AdFeedManager(Context context, AdType type, int pageSize) {

        validateType(type);
        this.context = context;
        this.pageSize = pageSize;
        loading = new AtomicBoolean();
        adPage = new AdPage(new ArrayList<>(), type);
    }

    private void requestPage(AdRequest adRequest, String nextAdToken) {

        // only one page request runs at a time
        if (loading.compareAndSet(false, true)) {
            // The config carries the feed's ad type, the caller's request, the next-page token
            // (null for the first page) and pageSize.
            AdRequestConfig config = new AdRequestConfig(adPage.getAdType(), adRequest, 10, nextAdToken, pageSize);

            pageLoader = new AdFeedPageLoader(context, config) {
                @Override
                public void onPageParsed(AdPage page) {

                    // Merges the new page into the held AdPage, from which loadNextPage later
                    // reads getNextToken.
                    adPage.append(page);
                    ++pageIndex;
                    // The flag is cleared before the listener runs, so a listener can call
                    // loadNextPage from onPageLoaded and start the next request.
                    loading.set(false);
                    if (listener != null) {
                        listener.onPageLoaded(pageIndex, page.size());
                    }
                    pageLoader = null;
                }

                @Override
                public void onAdParsed(AdLoadState state) {
                    super.onAdParsed(state);
                    loadState = state;
                }

                @Override
                public void onAdError(AdError error) {
                    // Clearing the flag on error lets the caller retry with loadNextPage or
                    // loadFeed.
                    loading.set(false);

                    if (listener != null) {
                        listener.onAdError(error);
                    }
                    pageLoader = null;
                }

            };
            pageLoader.start();
        }
    }

    @Override
    public void clear() {
        adPage.clear();
        pageIndex = 0;
    }

    @Override
    public Ad getContent(int index) {
        return adPage != null ? AdConverter.toAd(adPage.get(index), loadState) : null;
    }

    @Override
    public void loadFeed(AdRequest request) {
        EmptyCheck.checkState("AdFeedAdapter loadFeed error");


        // With an invalid SDK version, the listener gets INVALID_SDK_VERSION, and the list, the
        // stored request and any running loader stay as they were.
        if (!EmptyCheck.isSdkVersionValid()) {
            if (listener != null) {
                listener.onAdError(AdError.INVALID_SDK_VERSION);
            }
        } else {
            clear();
            // A running loader is cancelled and the flag is cleared, otherwise compareAndSet in
            // requestPage would fail and the new feed would not start. A cancelled loader also
            // skips onPageParsed, so a late page is not appended.
            if (pageLoader != null) {
                pageLoader.cancel();
                pageLoader = null;
                loading.set(false);
            }
            this.request = request;
            requestPage(this.request, null);
        }
    }

    @Override
    public void loadNextPage() {
        EmptyCheck.checkState("AdFeedManager loadFeed error");
        // Does nothing while a page is loading, because requestPage drops the call when the flag
        // is already set.
        requestPage(this.request, adPage.getNextToken());
    }

    @Override
    public void setAdFeedListener(AdFeedListener listener) {
        this.listener = listener;
    }

    int getItemsPerPage() {
        return pageSize;
    }

    AdData getAd(int index) {
        return adPage.get(index);
    }

    public int getItemCount() {
        return adPage == null ? 0 : adPage.size();
    }

    private void validateType(AdType type) {
        // Only display or native types can be shown in a feed.
        if (!type.isDisplay() && !type.isNative()) {
            throw new InvalidParameterException("Invalid ad type to feed: " + type.getClass().getSimpleName());
        }
    }
}
