/*
 * Builds an Inneractive banner view for Unity and hands it to BannerBase to place on screen. The
 * factory passed to super runs later on the UI thread and sets up the view fully (placement, user
 * data, keywords, refresh interval, listener bridge) before BannerBase sets its visibility and
 * adds it.
 */
package com.dradero.inneractive.banner;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;

public class Banner extends BannerBase<InneractiveAdView> {
  static final String TAG = "Unity-InneractiveBanner";

  public Banner(
    final Activity activity, final boolean shouldAutoShow, final String propId,
    final InneractiveUserConfig userConfig, final int refreshIntervalS,
    final IUnityAdListener listener, final String keywords
  ) {
    // Unity gives no size: the banner takes the standard 320x50 dp.
    super(activity, shouldAutoShow, new BannerMode.FixedSize(320, 50), new Fn1<InneractiveAdView>() {
      @Override public InneractiveAdView run() {
        InneractiveAdView b = new InneractiveAdView(activity, propId);
        b.setUserParams(userConfig);
        // A null keywords string is skipped, so the view keeps its default keywords.
        if (keywords != null) b.setKeywords(keywords);
        b.setRefreshInterval(refreshIntervalS);
        b.setBannerAdListener(new BannerAdListenerBridge(listener));
        return b;
      }
    });
  }

  protected String TAG() {
    return TAG;
  }

  /**
   * banner is the view the factory above built; BannerBase calls this only from inside a UI-thread
   * runnable.
   */
  protected void loadRunsOnUiThread() { banner.loadAd(); }
}
