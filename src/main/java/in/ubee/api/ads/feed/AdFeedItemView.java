/*
 * A feed ad view that reuses AdContentView's loading and passes a single controller event on to an
 * AdFeedItemListener. Each call of loadFrom builds a new AdViewController.Listener in which every
 * other callback does nothing.
 */
package in.ubee.api.ads.feed;

import android.content.Context;
import android.util.AttributeSet;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdViewController;
import in.ubee.api.models.AdData;

/**
 * The view of one ad of a feed, placed in the app's item layout.
 */
public class AdFeedItemView extends AdContentView {

    /**
     * Optional, and it may be set before or after loadFrom, since the callback reads this field
     * only when the event fires.
     */
    private AdFeedItemListener listener;

    public AdFeedItemView(Context context) {
        super(context);
    }

    public AdFeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdFeedItemListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the ad in this view; a click that leaves for the ad's page is told to the listener.
     */
    public void loadFrom(AdData ad) {
        loadFrom(ad, new AdViewController.Listener() {
            @Override
            public void onAdShown() {
                // onAdShown is the only event passed on, and it reports this view rather than the
                // ad data to onAdClicked; with no listener set the event is dropped.
                if (listener != null) {
                    listener.onAdClicked(AdFeedItemView.this);
                }
            }

            @Override
            public void onAdFailed(AdError error) {
            }

            @Override
            public void onAdLoaded(AdData ad) {
            }

            @Override
            public void onAdExpanded() {
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
}
