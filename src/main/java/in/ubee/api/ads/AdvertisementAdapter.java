/*
 * Wraps a BaseAdapter and inserts ad rows after every mAdsInterval items. Slot rows are computed
 * from the wrapped count. When getView reaches a slot row, it shows the wrapped item and inflates
 * and loads an AdView for that row, which becomes an ad row only once loaded. Each loaded held
 * AdView adds one to mAdLoadedCount and so to getCount, and getPosition maps list rows back to
 * wrapped positions by subtracting earlier slots. Observers are registered on the wrapped adapter,
 * and notifyDataSetChanged rebuilds the slots when the wrapped count changes.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Wrapper for {@link BaseAdapter} which generate {@link AdView} inside the list
 * of items with a fixed interval size.
 * </p>
 */
public class AdvertisementAdapter extends BaseAdapter {

    /**
     * Marks loaded ad rows in getView. Their view type is the one after the wrapped adapter's.
     */
    private static final int TYPE_AD = 853125;
    private final int mAdViewLayoutId;
    /**
     * AdViews keyed by the list row of their slot.
     */
    private final SparseArray<AdView> mAdViewsHolder;
    private final int mAdsInterval;
    private final LayoutInflater mInflater;
    private final BaseAdapter mAdapter;
    /**
     * Rows of the ad slots, ascending, already counting earlier slots as rows.
     */
    private List<Integer> mAdPositions;
    /**
     * Wrapped count when the slots were last built, used to detect changes.
     */
    private int mListSize;
    /**
     * Number of held AdViews that have loaded; getCount adds it to the wrapped count.
     */
    private int mAdLoadedCount;
    private AdViewListener mAdViewListener;

    /**
     * Class constructor
     *
     * @param context       The current Context.
     * @param adapter       BaseAdapter to be wrapped.
     * @param adViewLayout  Id resource to the {@link AdView} layout view.
     * @param adsEveryItems The fixed interval size.
     */
    public AdvertisementAdapter(final Context context, final BaseAdapter adapter, final int adViewLayout, final int adsEveryItems) {
        mAdapter = adapter;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdViewLayoutId = adViewLayout;
        mAdsInterval = adsEveryItems;
        mAdPositions = new ArrayList<Integer>();
        mAdViewsHolder = new SparseArray<AdView>();
        mAdViewListener = new AdViewListener() {
            @Override
            public void onAdViewReady(AdView ad) {
                // Only views still held are counted, since recreateViewHash may have dropped this
                // one; the notify makes the list re-read the row as an ad row.
                if (mAdViewsHolder.indexOfValue(ad) >= 0) {
                    mAdLoadedCount += 1;
                }
                notifyDataSetChanged();
            }
        };
        reload();
    }

    /**
     * One slot per started group of interval items, shifted by the slots before it. Interval 3
     * with 7 items gives i = 0, 3, 6 and rows 0 + 3 + 0 = 3, 3 + 3 + 1 = 7 and 6 + 3 + 2 = 11.
     */
    private List<Integer> generateAdPositions(int interval) {
        List<Integer> adPositions = new ArrayList<Integer>();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i += interval) {
            adPositions.add(i + interval + adPositions.size());
        }
        return adPositions;
    }

    /**
     * Subtracts the slots at or before the row, but no more than the loaded ad count. With slots
     * 3, 7, 11 and one loaded ad, row 5 maps to 4 and row 9 maps to 8; with none loaded, rows map
     * unchanged.
     */
    private int getPosition(int position) {
        int value = position;
        if (!isAdType(position)) {
            int add = 0;
            int array_size = mAdPositions.size();
            for (int i = 0; i < array_size && mAdLoadedCount != add; i++) {
                int adPos = mAdPositions.get(i);
                if (adPos <= position) {
                    add += 1;
                }
            }
            value = position - add;
        }
        return value;
    }

    private boolean isAdRegisteredPosition(int position) {
        boolean isAdPosition = false;
        for (Integer integer : mAdPositions) {
            if (integer == position) {
                isAdPosition = true;
                break;
            }
        }
        return isAdPosition;
    }

    /**
     * A slot row counts as an ad only once its AdView has loaded; until then it shows a wrapped
     * item.
     */
    private boolean isAdType(final int position) {
        AdView view = mAdViewsHolder.get(position);
        return view != null && view.isLoaded();
    }

    /**
     * Drops the held ad views of the old ad slots from index max(0, new size - 1) on (views are
     * keyed by their row). Each dropped view that was loaded is taken off mAdLoadedCount.
     */
    private void recreateViewHash(final List<Integer> newList, final List<Integer> oldList) {
        int max = oldList.size();
        // With old slots 3, 7, 11 and new slots 3, 7 it starts at index 1, dropping the views at
        // rows 7 and 11.
        int startPosition = Math.max(0, newList.size() - 1);
        for (int i = startPosition; i < max; i++) {
            AdView adView = mAdViewsHolder.get(oldList.get(i));
            if (adView != null) {
                mAdViewsHolder.remove(oldList.get(i));
                if (adView.isLoaded()) {
                    mAdLoadedCount -= 1;
                }
            }
        }
    }

    private void reload() {
        // Slots are built before the swap because recreateViewHash needs both the old and the new
        // list.
        List<Integer> newList = generateAdPositions(mAdsInterval);
        recreateViewHash(newList, mAdPositions);
        mListSize = mAdapter.getCount();
        mAdPositions = newList;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public int getCount() {
        // An empty wrapped adapter shows no rows, even with loaded ads held.
        return (mAdapter.getCount() != 0) ? (mAdapter.getCount() + mAdLoadedCount) : 0;
    }

    @Override
    public Object getItem(int position) {
        return (!isAdType(position)) ? mAdapter.getItem(getPosition(position)) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ad rows use the AdView's view id.
        return (isAdType(position)) ? mAdViewsHolder.get(position).getId() : mAdapter.getItemId(getPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Ad rows take the type just after the wrapped types, e.g. 2 when the wrapped adapter has
        // types 0 and 1; getViewTypeCount counts it.
        return (isAdType(position)) ? mAdapter.getViewTypeCount() : mAdapter.getItemViewType(getPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int positionType = isAdType(position) ? TYPE_AD : getItemViewType(position);
        switch (positionType) {
            case TYPE_AD:
                view = mAdViewsHolder.get(position);
                break;
            default:
                // An AdView is never handed to the wrapped adapter as a view to reuse.
                if (convertView == null || convertView instanceof AdView) {
                    convertView = mAdapter.getView(getPosition(position), null, parent);
                } else {
                    convertView = mAdapter.getView(getPosition(position), convertView, parent);
                }

                // At a slot row whose ad has not loaded, the wrapped item is returned. The slot's
                // AdView is created once and asked to load, unless a load is running, and its
                // onAdViewReady then turns the row into an ad row.
                if (isAdRegisteredPosition(position)) {
                    AdView adView = mAdViewsHolder.get(position);
                    if (adView == null) {
                        adView = (AdView) mInflater.inflate(mAdViewLayoutId, null);
                        mAdViewsHolder.put(position, adView);
                    }

                    if (!adView.isLoading()) {
                        adView.setAdListener(mAdViewListener);
                        adView.loadAd();
                    }
                }
                view = convertView;
                break;
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return isAdType(position) || mAdapter.isEnabled(getPosition(position));
    }

    @Override
    public void notifyDataSetChanged() {
        // Positions are rebuilt only when the wrapped count changed, and before the observers read
        // the count. Observers are registered on the wrapped adapter, so super reaches none. The
        // call below notifies them.
        if (mAdapter.getCount() != mListSize) {
            reload();
        }
        super.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        // Invalidation reaches observers as a change, through the wrapped adapter.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are attached to the wrapped adapter, so its own change notifications reach
        // them directly.
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }
}
