/*
 * Adapts InMobi's banner listener to IUnityAdListener. Each callback drops the InMobiBanner and
 * its map arguments and makes a no-argument Unity call. The one exception is load failure, which
 * passes a status number and a message.
 */
package com.dradero.inmobi.banner;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.dradero.inmobi.IUnityAdListener;

import java.util.Map;

public class BannerAdListenerBridge implements InMobiBanner.BannerAdListener {

  /**
   * The receiver for every forwarded event. It is set once in the constructor.
   */
  final IUnityAdListener unity;

  public BannerAdListenerBridge(IUnityAdListener unity) {
    this.unity = unity;
  }

  @Override
  public void onAdDismissed(InMobiBanner inMobiBanner) {
    unity.onAdDismissed();
    }

    @Override
    public void onAdDisplayed(InMobiBanner inMobiBanner) {
    unity.onAdDisplayed();
    }

    @Override
    public void onAdInteraction(InMobiBanner inMobiBanner,
                                Map<Object, Object> map) {
    unity.onAdInteraction();
    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner,
                               InMobiAdRequestStatus inMobiAdRequestStatus) {
    // The status code is sent as its enum ordinal, so the Unity side must decode numbers in the
    // SDK enum's declaration order. The message is passed on as returned.
    unity.onAdLoadFailed(
      inMobiAdRequestStatus.getStatusCode().ordinal(),
      inMobiAdRequestStatus.getMessage()
    );
    }

    @Override
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
    unity.onAdLoadSucceeded();
    }

    @Override
    public void onAdRewardActionCompleted(InMobiBanner inMobiBanner,
                                          Map<Object, Object> map) {
    unity.onAdRewardActionCompleted();
    }

    @Override
    public void onUserLeftApplication(InMobiBanner inMobiBanner) {
    unity.onUserLeftApplication();
    }
}
