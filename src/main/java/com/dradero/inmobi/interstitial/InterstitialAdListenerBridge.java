/*
 * Adapts InMobi's interstitial listener to IUnityAdListener. Each callback drops its
 * InMobiInterstitial and map arguments and makes a no-argument Unity call. The one exception is
 * load failure, which forwards a numeric status and a message.
 */
package com.dradero.inmobi.interstitial;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.dradero.inmobi.IUnityAdListener;

import java.util.Map;

public class InterstitialAdListenerBridge implements InMobiInterstitial.InterstitialAdListener {

  /**
   * The receiver for all forwarded events. It is assigned once at construction.
   */
  final IUnityAdListener unity;

  public InterstitialAdListenerBridge(IUnityAdListener unity) {
    this.unity = unity;
  }

  @Override
  public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
    unity.onAdDismissed();
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
    unity.onAdDisplayed();
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial,
                                Map<Object, Object> map) {
    unity.onAdInteraction();
    }

    @Override
    public void onAdLoadFailed(
    InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus
  ) {
    // The status code is reduced to its enum ordinal. For example, the first declared code becomes
    // 0. The Unity side must map these numbers back in the same order, and the message is passed
    // on unchanged.
    unity.onAdLoadFailed(
      inMobiAdRequestStatus.getStatusCode().ordinal(),
      inMobiAdRequestStatus.getMessage()
    );
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
    unity.onAdLoadSucceeded();
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
    unity.onAdRewardActionCompleted();
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
    unity.onUserLeftApplication();
    }
}
