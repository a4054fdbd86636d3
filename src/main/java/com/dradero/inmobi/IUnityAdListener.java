/*
 * Seven void callbacks that pass no ad object, so only the listener tells which ad spoke; Example
 * gives each ad its own printing proxy.
 */
package com.dradero.inmobi;

/** Unity's listener (an AndroidJavaProxy) for InMobi banner and interstitial events. */
public interface IUnityAdListener {
  void onAdDismissed();
  void onAdDisplayed();
  void onAdInteraction();
  /** statusCode is the ordinal of InMobiAdRequestStatus.StatusCode. */
  void onAdLoadFailed(int statusCode, String message);
  void onAdLoadSucceeded();
  void onAdRewardActionCompleted();
  void onUserLeftApplication();
}
