/*
 * ListView adapter that shows a paged ad feed and leaves storage and loading to an AdFeedManager.
 * The manager's page and error events are relayed to an optional AdFeedListener, and each loaded
 * page triggers notifyDataSetChanged so the list redraws. Rows are inflated from a caller-given
 * layout that must contain an AdFeedItemView under the given view id. Each row's holder binds that
 * view to the ad at its position and routes clicks back through the outer listener.
 */
package in.ubee.api.ads.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdData;

public class AdFeedListViewAdapter extends BaseAdapter implements AdFeedInterface {

    private LayoutInflater mInflater;
    private final AdFeedManager mAdFeedManager;
    private final int mAdvertisementViewId;
    private final int mItemLayoutResId;

    private AdFeedListener mAdFeedListener;

    /**
     * Defaults to ten ads per page.
     */
    public AdFeedListViewAdapter(Context context, AdType type, int itemLayoutResId, int advertisementViewId) {
        this(context, type, itemLayoutResId, advertisementViewId, 10);
    }

    public AdFeedListViewAdapter(Context context, AdType type, int itemLayoutResId, int
            advertisementViewId, int maxItemsPerPage) {
        mItemLayoutResId = itemLayoutResId;
        mAdvertisementViewId = advertisementViewId;
        // The manager validates the type, so a type that is neither display nor native throws
        // InvalidParameterException here.
        mAdFeedManager = new AdFeedManager(context, type, maxItemsPerPage);
        // This internal listener is registered once. The outer mAdFeedListener may be set or
        // replaced later and is read again at each event.
        mAdFeedManager.setAdFeedListener(new AdFeedListener() {
            @Override
            public void onPageLoaded(int pageNumber, int itemsNumber) {
                if (mAdFeedListener != null)
                    mAdFeedListener.onPageLoaded(pageNumber, itemsNumber);

                // A page is appended at the end of the list, and BaseAdapter offers no range
                // notification, so the whole list is refreshed.
                notifyDataSetChanged();
            }

            @Override
            public void onAdError(AdError error) {
                if (mAdFeedListener != null)
                    mAdFeedListener.onAdError(error);
            }

        });
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void clear() {
        mAdFeedManager.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Ad getContent(int position) {
        return mAdFeedManager.getContent(position);
    }

    @Override
    public Object getItem(int position) {
        return mAdFeedManager.getContent(position);
    }

    public int getItemCount() {
        return mAdFeedManager.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AdListItemHolder holder = null;
        // New rows create a holder and store it in the view tag, so the tag read below finds a
        // holder for both new and recycled rows.
        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayoutResId, parent, false);
            holder = new AdListItemHolder(convertView);
            convertView.setTag(holder);
        }
        holder = (AdListItemHolder) convertView.getTag();
        // Binding also records the row's position, which the click listener uses to look up the
        // ad.
        holder.bind(mAdFeedManager.getAd(position), position);
        return convertView;
    }

    @Override
    public void loadFeed(AdRequest request) {
        mAdFeedManager.loadFeed(request);
        // The manager starts the feed over, so the rows shown so far are gone.
        notifyDataSetChanged();
    }

    @Override
    public void loadNextPage() {
        mAdFeedManager.loadNextPage();
    }

    @Override
    public void setAdFeedListener(AdFeedListener listener) {
        mAdFeedListener = listener;
    }

    public class AdListItemHolder extends RecyclerView.ViewHolder {

        private AdFeedItemView adView;
        private int position;
        private AdFeedItemListener listener;

        public AdListItemHolder(View itemView) {
            super(itemView);
            // The view under mAdvertisementViewId must be an AdFeedItemView: another type throws
            // ClassCastException, and a missing id gives a NullPointerException at setAdListener.
            adView = (AdFeedItemView) itemView.findViewById(mAdvertisementViewId);
            listener = new AdFeedItemListener() {
                @Override
                public void onAdClicked(AdFeedItemView view) {
                    if (listener != null && mAdFeedListener != null) {
                        // Uses the position from the latest bind, so a recycled row reports the ad
                        // it shows now, converted through the manager's getContent.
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
