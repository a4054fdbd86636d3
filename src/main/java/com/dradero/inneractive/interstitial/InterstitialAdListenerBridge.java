/*
 * Forwards each interstitial event from the ad SDK to the listener passed in, one SDK callback to
 * one listener call. It keeps no state beyond that listener. Its events include dismissal, showing
 * and video completion, which the banner bridge does not have.
 */
package com.dradero.inneractive.interstitial;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

public class InterstitialAdListenerBridge
      implements InneractiveInterstitialView.InneractiveInterstitialAdListener {
  /**
   * Public and not final, so the target listener can be swapped after construction; every callback
   * reads the field at call time.
   */
  public IUnityAdListener unity;

  public InterstitialAdListenerBridge(IUnityAdListener unity) {
    this.unity = unity;
  }

  @Override public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
    unity.adWillOpenExternalApp();
  }

  @Override
  public void inneractiveDefaultInterstitialLoaded(InneractiveInterstitialView inneractiveInterstitialView) {
    unity.defaultLoaded();
  }

  @Override public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
    unity.internalBrowserDismissed();
  }

  @Override public void inneractiveInterstitialClicked(InneractiveInterstitialView inneractiveInterstitialView) {
    unity.clicked();
  }

  @Override public void inneractiveInterstitialDismissed(InneractiveInterstitialView inneractiveInterstitialView) {
    unity.dismissed();
  }

  @Override public void inneractiveInterstitialFailed(
        InneractiveInterstitialView inneractiveInterstitialView, InneractiveErrorCode inneractiveErrorCode
  ) {
    // Passes the enum ordinal of the error code, so the numbers shift if the SDK reorders its
    // constants.
    unity.failed(inneractiveErrorCode.ordinal());
  }

  @Override public void inneractiveInterstitialLoaded(InneractiveInterstitialView inneractiveInterstitialView) {
    unity.loaded();
  }

  @Override public void inneractiveInterstitialShown(InneractiveInterstitialView inneractiveInterstitialView) {
    unity.shown();
  }

  @Override public void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView inneractiveInterstitialView) {
    unity.videoCompleted();
  }
}
