// Stand-in for the Inneractive SDK's banner view (an ad service): a plain view keeping its
// targeting; loadAd() answers through the listener on the main thread (an empty app id is
// refused), and with a refresh interval above 0 it loads again while it is on the screen.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class InneractiveAdView extends FrameLayout {
  public interface InneractiveBannerAdListener {
    void inneractiveAdWillOpenExternalApp(InneractiveAdView view);
    void inneractiveBannerClicked(InneractiveAdView view);
    void inneractiveBannerCollapsed(InneractiveAdView view);
    void inneractiveBannerExpanded(InneractiveAdView view);
    void inneractiveBannerFailed(InneractiveAdView view, InneractiveErrorCode errorCode);
    void inneractiveBannerLoaded(InneractiveAdView view);
    void inneractiveBannerResized(InneractiveAdView view);
    void inneractiveDefaultBannerLoaded(InneractiveAdView view);
    void inneractiveInternalBrowserDismissed(InneractiveAdView view);
  }

  private final String appId;
  private final Handler main = new Handler(Looper.getMainLooper());
  private InneractiveUserConfig userParams;
  private String keywords;
  private int refreshInterval;
  private InneractiveBannerAdListener listener;

  public InneractiveAdView(Context context, String appId) {
    super(context);
    this.appId = appId;
    setBackgroundColor(Color.rgb(0xC0, 0x60, 0x30));
  }

  public void setUserParams(InneractiveUserConfig userParams) { this.userParams = userParams; }
  public void setKeywords(String keywords) { this.keywords = keywords; }
  public void setRefreshInterval(int seconds) { refreshInterval = seconds; }
  public void setBannerAdListener(InneractiveBannerAdListener listener) { this.listener = listener; }

  public InneractiveUserConfig getUserParams() { return userParams; }
  public String getKeywords() { return keywords; }

  public void loadAd() {
    main.post(new Runnable() {
      @Override public void run() {
        if (appId == null || appId.isEmpty()) {
          listener.inneractiveBannerFailed(InneractiveAdView.this, InneractiveErrorCode.INVALID_INPUT);
          return;
        }
        // Any non-empty app id loads at once here with no request, so NO_FILL never comes, and the
        // targeting is kept but unused.
        listener.inneractiveBannerLoaded(InneractiveAdView.this);
        if (refreshInterval > 0) main.postDelayed(new Runnable() {
          @Override public void run() {
            if (isAttachedToWindow()) loadAd();
          }
        }, refreshInterval * 1000L);
      }
    });
  }
}
