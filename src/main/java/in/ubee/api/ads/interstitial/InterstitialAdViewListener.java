package in.ubee.api.ads.interstitial;

import in.ubee.api.ads.AdError;

/**
 * @hide
 * 
 */
public abstract class InterstitialAdViewListener {
    /**
     * Called when an ad fails to load or display.
     * 
     * @param ad
     *            The {@link InterstitialAdView} that received the signal.
     * @param error
     *            The error that occurred.
     */
    public void onAdError(InterstitialAdView ad, AdError error) {

    }

    /**
     * Called when an interstitial is closed.
     * 
     * @param ad
     *            The {@link InterstitialAdView} that received the signal.
     */
    public void onAdClosed(InterstitialAdView ad) {

    }

    /**
     * Called when an ad takes the user from the app.
     * 
     * @param ad
     *            The {@link InterstitialAdView} that received the signal.
     */
    public void onAdLeftApplication(InterstitialAdView ad) {

    }

    /**
     * Called when an ad successfully loads.
     * 
     * @param ad
     *            The {@link InterstitialAdView} that received the signal.
     */
    public void onAdLoaded(InterstitialAdView ad) {

    }

}
