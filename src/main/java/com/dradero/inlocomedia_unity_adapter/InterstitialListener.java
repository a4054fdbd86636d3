/*
 * Forwards interstitial lifecycle callbacks (ready, opened, closed, left application, error) from
 * the ad SDK's InterstitialAdListener to the InterstitialListenerInterface given at construction.
 * Each InterstitialAd instance is passed through unchanged.
 */
package com.dradero.inlocomedia_unity_adapter;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdListener;

public class InterstitialListener extends InterstitialAdListener {
  private final InterstitialListenerInterface listener;

  public InterstitialListener(InterstitialListenerInterface listener) {
    this.listener = listener;
  }

  @Override
  public void onAdClosed(InterstitialAd interstitialAd) {
    listener.onAdClosed(interstitialAd);
  }

  @Override
  public void onAdError(InterstitialAd interstitialAd, AdError adError) {
    // The AdError becomes its toString() text, so the receiver cannot inspect error fields, only
    // the message string.
    listener.onAdError(interstitialAd, adError.toString());
  }

  @Override
  public void onAdLeftApplication(InterstitialAd interstitialAd) {
    listener.onAdLeftApplication(interstitialAd);
  }

  @Override
  public void onAdOpened(InterstitialAd interstitialAd) {
    listener.onAdOpened(interstitialAd);
  }

  @Override
  public void onAdReady(InterstitialAd interstitialAd) {
    listener.onAdReady(interstitialAd);
  }
}
