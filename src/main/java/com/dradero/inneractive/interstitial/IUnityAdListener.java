/*
 * Holds the same external-app, browser, click and load events as the banner listener, plus
 * dismissed, shown and videoCompleted.
 */
package com.dradero.inneractive.interstitial;

/** Unity's listener (an AndroidJavaProxy) for Inneractive interstitial events. */
public interface IUnityAdListener {
  void adWillOpenExternalApp();
  void defaultLoaded();
  void internalBrowserDismissed();
  void clicked();
  void dismissed();
  /** errorCode is the ordinal of InneractiveErrorCode. */
  void failed(int errorCode);
  void loaded();
  void shown();
  void videoCompleted();
}
