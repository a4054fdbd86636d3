// Stand-in for the Inneractive SDK's interstitial (an ad service), keeping its targeting:
// loadAd() answers through the listener on the main thread (an empty app id is refused); a loaded
// ad is shown once.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveInterstitialView {
  public interface InneractiveInterstitialAdListener {
    void inneractiveAdWillOpenExternalApp(InneractiveAdView view);
    void inneractiveDefaultInterstitialLoaded(InneractiveInterstitialView view);
    void inneractiveInternalBrowserDismissed(InneractiveAdView view);
    void inneractiveInterstitialClicked(InneractiveInterstitialView view);
    void inneractiveInterstitialDismissed(InneractiveInterstitialView view);
    void inneractiveInterstitialFailed(InneractiveInterstitialView view, InneractiveErrorCode errorCode);
    void inneractiveInterstitialLoaded(InneractiveInterstitialView view);
    void inneractiveInterstitialShown(InneractiveInterstitialView view);
    void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView view);
  }

  private final String appId;
  private final Handler main = new Handler(Looper.getMainLooper());
  private InneractiveUserConfig userParams;
  private String keywords;
  private boolean muteButton;
  private InneractiveInterstitialAdListener listener;
  private boolean ready;

  public InneractiveInterstitialView(Context context, String appId) { this.appId = appId; }

  public void setUserParams(InneractiveUserConfig userParams) { this.userParams = userParams; }
  public void setKeywords(String keywords) { this.keywords = keywords; }
  public void showMuteButton(boolean show) { muteButton = show; }
  public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) { this.listener = listener; }

  public InneractiveUserConfig getUserParams() { return userParams; }
  public String getKeywords() { return keywords; }
  public boolean isMuteButtonShown() { return muteButton; }

  public boolean isReady() { return ready; }

  public void loadAd() {
    main.post(new Runnable() {
      @Override public void run() {
        if (appId == null || appId.isEmpty()) {
          listener.inneractiveInterstitialFailed(InneractiveInterstitialView.this, InneractiveErrorCode.INVALID_INPUT);
          return;
        }
        ready = true;
        listener.inneractiveInterstitialLoaded(InneractiveInterstitialView.this);
      }
    });
  }

  public void showAd() {
    if (!ready) return;
    ready = false;
    main.post(new Runnable() {
      @Override public void run() {
        // Only the shown callback is reported here; nothing is displayed, and no dismissal
        // follows.
        listener.inneractiveInterstitialShown(InneractiveInterstitialView.this);
      }
    });
  }
}
