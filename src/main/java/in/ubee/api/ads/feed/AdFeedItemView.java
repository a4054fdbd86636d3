package in.ubee.api.ads.feed;

import android.content.Context;
import android.util.AttributeSet;

import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.models.Ad2;

/**
 * The view of one ad of a feed, placed in the app's item layout.
 */
public class AdFeedItemView extends AdContentView {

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

    public void loadFrom(Ad2 ad) {
        throw new UnsupportedOperationException("[ubee-native-feed]");
    }
}
