/*
 * Wraps an InMobiInterstitial behind IStandardInterstitial. The backing ad is created at
 * construction with the given listener, and the three interface methods delegate to it.
 */
package com.dradero.inmobi.interstitial;

import android.app.Activity;

import com.inmobi.ads.InMobiInterstitial;
import com.dradero.tlplib.ads.IStandardInterstitial;

public class Interstitial implements IStandardInterstitial {
  final Activity activity;
  final InMobiInterstitial backing;

  public Interstitial(
    Activity activity, long placementId,
    InMobiInterstitial.InterstitialAdListener adListener
  ) {
    this.activity = activity;
    this.backing = new InMobiInterstitial(activity, placementId, adListener);
  }

  @Override public boolean isReady() {
    return backing.isReady();
  }

  @Override public void load() {
    // Only load is posted to the UI thread. isReady and show run on whatever thread calls them.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        backing.load();
      }
    });
  }

  @Override public void show() {
    backing.show();
  }
}
