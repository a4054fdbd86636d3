/*
 * Five void callbacks over an interstitial's life, each given the InterstitialAd; all void, so
 * Example.printing's null-returning proxy implements them.
 */
package com.dradero.inlocomedia_unity_adapter;

import in.ubee.api.ads.interstitial.InterstitialAd;

/** Unity's listener (an AndroidJavaProxy) for in.ubee interstitial events; the error comes as its text. */
public interface InterstitialListenerInterface {
  void onAdClosed(InterstitialAd interstitialAd);
  void onAdError(InterstitialAd interstitialAd, String error);
  void onAdLeftApplication(InterstitialAd interstitialAd);
  void onAdOpened(InterstitialAd interstitialAd);
  void onAdReady(InterstitialAd interstitialAd);
}
