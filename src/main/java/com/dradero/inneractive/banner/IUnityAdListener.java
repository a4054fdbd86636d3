/*
 * Receives the banner events relayed through BannerAdListenerBridge; every method is argument-free
 * except failed.
 */
package com.dradero.inneractive.banner;

/** Unity's listener (an AndroidJavaProxy) for Inneractive banner events. */
public interface IUnityAdListener {
  void adWillOpenExternalApp();
  void clicked();
  void collapsed();
  void expanded();
  /** errorCode is the ordinal of InneractiveErrorCode. */
  void failed(int errorCode);
  void loaded();
  void resized();
  void defaultLoaded();
  void internalBrowserDismissed();
}
