/*
 * Three void callbacks, each given the AdView concerned; being void, they can be served by
 * Example.printing's null-returning proxy.
 */
package com.dradero.inlocomedia_unity_adapter;

import in.ubee.api.ads.AdView;

/** Unity's listener (an AndroidJavaProxy) for in.ubee banner events; the error comes as its text. */
public interface AdViewListenerInterface {
  void onAdError(AdView adView, String error);
  void onAdLeftApplication(AdView adView);
  void onAdViewReady(AdView adView);
}
