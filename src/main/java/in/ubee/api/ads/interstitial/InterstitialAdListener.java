/*
 * Every callback receives the InterstitialAd it concerns, so one listener can serve several ads;
 * onAdError also carries the AdError.
 */
package in.ubee.api.ads.interstitial;

import in.ubee.api.ads.AdError;

/**
 * All callbacks do nothing, so subclasses override only what they need.
 */
public abstract class InterstitialAdListener {

    public void onAdReady(InterstitialAd ad) {}

    public void onAdError(InterstitialAd ad, AdError error) {}

    public void onAdOpened(InterstitialAd ad) {}

    public void onAdClosed(InterstitialAd ad) {}

    public void onAdLeftApplication(InterstitialAd ad) {}
}
