// Stand-in for the InMobi SDK's interstitial (an ad service): load() answers through the listener
// on the main thread (a placement id of 0 or below is refused); a loaded ad is shown once.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class InMobiInterstitial {
  public interface InterstitialAdListener {
    void onAdDismissed(InMobiInterstitial ad);
    void onAdDisplayed(InMobiInterstitial ad);
    void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
    void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
    void onAdLoadSucceeded(InMobiInterstitial ad);
    void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
    void onUserLeftApplication(InMobiInterstitial ad);
  }

  private final long placementId;
  private final InterstitialAdListener listener;
  private final Handler main = new Handler(Looper.getMainLooper());
  private boolean ready;

  public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
    this.placementId = placementId;
    this.listener = listener;
  }

  public boolean isReady() { return ready; }

  public void load() {
    main.post(new Runnable() {
      @Override public void run() {
        if (placementId <= 0) {
          listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus(
            InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "Invalid placement id " + placementId));
          return;
        }
        ready = true;
        listener.onAdLoadSucceeded(InMobiInterstitial.this);
      }
    });
  }

  public void show() {
    if (!ready) return;
    ready = false;
    main.post(new Runnable() {
      @Override public void run() {
        // Only onAdDisplayed is reported here; no ad is drawn, and onAdDismissed never follows.
        listener.onAdDisplayed(InMobiInterstitial.this);
      }
    });
  }
}
