/*
 * Wraps an SDK interstitial view behind a load, show and readiness interface, and makes every view
 * call on the Activity's UI thread. The constructor queues creation and setup of the view, and
 * load and show queue their calls after it. Until that first runnable has run, the view field is
 * null.
 */
package com.dradero.inneractive.interstitial;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveInterstitialView;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.dradero.tlplib.ads.IStandardInterstitial;

public class Interstitial implements IStandardInterstitial {
  final Activity activity;
  InneractiveInterstitialView backing;

  public Interstitial(final Activity activity, final String appId, final InneractiveUserConfig userConfig, final String keywords,
  final boolean showMuteButton, final IUnityAdListener listener) {
    this.activity = activity;
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        backing = new InneractiveInterstitialView(activity, appId);
        if (userConfig != null) backing.setUserParams(userConfig);
        if (keywords != null) backing.setKeywords(keywords);
        backing.showMuteButton(showMuteButton);
        backing.setInterstitialAdListener(new InterstitialAdListenerBridge(listener));
      }
    });
  }

  @Override public boolean isReady() {
    // The null check covers the time before the construction runnable has run on the UI thread.
    return backing != null && backing.isReady();
  }

  @Override public void load() {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        backing.loadAd();
      }
    });
  }

  @Override public void show() {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        backing.showAd();
      }
    });
  }
}
