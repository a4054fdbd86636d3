/*
 * A readiness check plus load and show commands, with no callbacks.
 */
package com.dradero.tlplib.ads;

/** The interstitial controls Unity drives for every ad network. */
public interface IStandardInterstitial {
  boolean isReady();
  void load();
  void show();
}
