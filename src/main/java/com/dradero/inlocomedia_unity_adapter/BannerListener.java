/*
 * Forwards banner callbacks from the ad SDK's AdViewListener to the AdViewListenerInterface given
 * at construction, passing each AdView on unchanged.
 */
package com.dradero.inlocomedia_unity_adapter;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdViewListener;

public class BannerListener extends AdViewListener {
  private final AdViewListenerInterface unity;

  public BannerListener(AdViewListenerInterface unity) {
    this.unity = unity;
  }

  public void onAdError(AdView adView, AdError adError) {
    // The AdError reaches the receiver only as its toString() text.
    unity.onAdError(adView, adError.toString());
  }

  public void onAdLeftApplication(AdView adView) {
    unity.onAdLeftApplication(adView);
  }

  public void onAdViewReady(AdView adView) {
    unity.onAdViewReady(adView);
  }
}
