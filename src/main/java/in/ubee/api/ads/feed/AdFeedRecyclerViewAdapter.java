/*
 * Abstract RecyclerView adapter for a paged ad feed, backed by an AdFeedManager that holds the ads
 * and loads their pages. Page and error events from the manager are forwarded to an optional
 * AdFeedListener, and each loaded page is announced as a range inserted at the end. Subclasses
 * supply onCreateViewHolder and can use createAdViewHolder to inflate a row whose AdFeedItemView
 * onBindViewHolder then binds. Row clicks are turned into Ad objects by the manager and reported
 * through the outer listener.
 */
package in.ubee.api.ads.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdData;

public abstract class AdFeedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AdFeedInterface {

    private final AdFeedManager mAdFeedManager;
    private AdFeedListener mAdFeedListener;

    public AdFeedRecyclerViewAdapter(Context context, AdType type) {
        // Defaults to ten ads per page.
        this(context, type, 10);
    }

    public AdFeedRecyclerViewAdapter(Context context, AdType type, int maxItemsPerPage) {
        mAdFeedManager = new AdFeedManager(context, type, maxItemsPerPage);
        mAdFeedManager.setAdFeedListener(new AdFeedListener() {
            @Override
            public void onPageLoaded(int pageNumber, int itemsNumber) {
                if (mAdFeedListener != null)
                    mAdFeedListener.onPageLoaded(pageNumber, itemsNumber);
                // The new items sit at the end: with 20 ads after the append and 10 in this page,
                // rows 10 to 19 are reported as inserted.
                notifyItemRangeInserted(mAdFeedManager.getItemCount() - itemsNumber, itemsNumber);
            }

            @Override
            public void onAdError(AdError error) {
                if (mAdFeedListener != null)
                    mAdFeedListener.onAdError(error);
            }

        });
    }

    @Override
    public void clear() {
        mAdFeedManager.clear();
        notifyDataSetChanged();
    }

    /**
     * The returned holder binds to the AdFeedItemView found under advertisementViewId in the
     * inflated layout.
     */
    public AdRecyclerItemHolder createAdViewHolder(ViewGroup parent, int layout, int advertisementViewId) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new AdRecyclerItemHolder(itemView, advertisementViewId);
    }

    @Override
    public Ad getContent(int index) {
        return mAdFeedManager.getContent(index);
    }

    @Override
    public int getItemCount() {
        return mAdFeedManager.getItemCount();
    }

    public int getMaxItemsPerPage() {
        return mAdFeedManager.getItemsPerPage();
    }

    @Override
    public void loadFeed(AdRequest adRequest) {
        mAdFeedManager.loadFeed(adRequest);
        // The manager starts the feed over, so the rows shown so far are gone.
        notifyDataSetChanged();
    }

    @Override
    public void loadNextPage() {
        mAdFeedManager.loadNextPage();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only positions below the ad count are cast to AdRecyclerItemHolder and bound, and any
        // others are left untouched.
        if (position < mAdFeedManager.getItemCount()) {
            AdData adData = mAdFeedManager.getAd(position);
            ((AdRecyclerItemHolder) holder).bind(adData, position);
        }
    }

    @Override
    public void setAdFeedListener(AdFeedListener listener) {
        mAdFeedListener = listener;
    }

    class AdRecyclerItemHolder extends RecyclerView.ViewHolder {

        private AdFeedItemView adView;
        private int position;
        private AdFeedItemListener listener;

        public AdRecyclerItemHolder(View itemView, int advertisementViewId) {
            super(itemView);
            // The view under advertisementViewId must be an AdFeedItemView, otherwise the cast or
            // the setAdListener call below throws.
            adView = (AdFeedItemView) itemView.findViewById(advertisementViewId);
            listener = new AdFeedItemListener() {
                @Override
                public void onAdClicked(AdFeedItemView view) {
                    if (listener != null && mAdFeedListener != null) {
                        // Uses the position from the latest bind to fetch the converted Ad for the
                        // row that was clicked.
                        mAdFeedListener.onAdClicked(mAdFeedManager.getContent(position), view);
                    }
                }
            };
            adView.setAdListener(listener);
        }

        public void bind(AdData adData, int position) {
            adView.loadFrom(adData);
            this.position = position;
        }
    }
}
