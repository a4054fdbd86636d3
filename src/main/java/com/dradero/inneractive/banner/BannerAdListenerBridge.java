/*
 * Forwards each banner event from the ad SDK to the one listener given at construction. Each SDK
 * callback maps to one listener call, and the bridge keeps no state of its own. The ad view
 * argument is ignored, so one bridge can serve several views.
 */
package com.dradero.inneractive.banner;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;

public class BannerAdListenerBridge implements InneractiveAdView.InneractiveBannerAdListener {
  final IUnityAdListener unity;

  public BannerAdListenerBridge(IUnityAdListener unity) {
    this.unity = unity;
  }

  @Override public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
    unity.adWillOpenExternalApp();
  }

  @Override public void inneractiveBannerClicked(InneractiveAdView inneractiveAdView) {
    unity.clicked();
  }

  @Override public void inneractiveBannerCollapsed(InneractiveAdView inneractiveAdView) {
    unity.collapsed();
  }

  @Override public void inneractiveBannerExpanded(InneractiveAdView inneractiveAdView) {
    unity.expanded();
  }

  @Override
  public void inneractiveBannerFailed(InneractiveAdView inneractiveAdView, InneractiveErrorCode inneractiveErrorCode) {
    // Sends the error code's enum ordinal, so the receiver must decode it by position; reordering
    // the enum constants would change the numbers it sees.
    unity.failed(inneractiveErrorCode.ordinal());
  }

  @Override public void inneractiveBannerLoaded(InneractiveAdView inneractiveAdView) {
    unity.loaded();
  }

  @Override public void inneractiveBannerResized(InneractiveAdView inneractiveAdView) {
    unity.resized();
  }

  @Override public void inneractiveDefaultBannerLoaded(InneractiveAdView inneractiveAdView) {
    unity.defaultLoaded();
  }

  @Override public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
    unity.internalBrowserDismissed();
  }
}
