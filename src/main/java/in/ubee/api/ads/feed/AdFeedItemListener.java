/*
 * Callback base for clicks on a feed ad view; the default does nothing.
 */
package in.ubee.api.ads.feed;

public abstract class AdFeedItemListener {


    public void onAdClicked(AdFeedItemView view) {
    }
}
