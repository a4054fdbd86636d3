/*
 * A full-screen ad view with a translucent black background and a close control. loadAd hands the
 * InterstitialAd's data to loadFrom and maps the controller's callbacks onto one
 * InterstitialAdViewListener. InterstitialAd sets that listener while loading, and the hosting
 * fragment replaces it for display.
 */
package in.ubee.api.ads.interstitial;

import android.content.Context;

import in.ubee.android.R;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdViewController;
import in.ubee.api.models.AdData;

/**
 * @hide
 */
public class InterstitialAdView extends AdContentView {

    /**
     * When null, every forwarded event is dropped.
     */
    private InterstitialAdViewListener listener;

    public InterstitialAdView(Context context) {
        super(context);

        setBackgroundResource(R.color.ub_black_translucent);
        setCloseEnabled(true);
    }

    public void loadAd(InterstitialAd ad) {
        // InterstitialAd calls this only after its request task has stored the ad data, so getAd()
        // is set here.
        loadFrom(ad.getAd(), new AdViewController.Listener() {

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed(InterstitialAdView.this);
                }

            }

            @Override
            public void onAdDismissed() {

            }

            @Override
            public void onAdExpanded() {

            }

            @Override
            public void onAdFailed(AdError error) {
                if (listener != null) {
                    listener.onAdError(InterstitialAdView.this, error);
                }
            }

            @Override
            public void onAdLoaded(AdData ad) {
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAdView.this);
                }

            }

            @Override
            public void onAdShown() {
                if (listener != null) {
                    listener.onAdLeftApplication(InterstitialAdView.this);
                }
            }
        });
    }

    public void setAdListener(InterstitialAdViewListener listener) {
        // Overwrites any earlier listener; only one receives events.
        this.listener = listener;
    }

}
