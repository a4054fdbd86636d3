/*
 * Builds a fixed-size InMobi banner on top of BannerBase. The factory passed to super creates the
 * InMobiBanner, sets up refresh and attaches a listener bridge to Unity.
 */
package com.dradero.inmobi.banner;

import android.app.Activity;

import com.inmobi.ads.InMobiBanner;
import com.dradero.inmobi.IUnityAdListener;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;

public class Banner extends BannerBase<InMobiBanner> {
  static final String TAG = "Unity-InMobiBanner";

  public Banner(
    final Activity activity, final long placementId, final int refreshInterval,
    final boolean shouldAutoShow, int width, int height,
    final IUnityAdListener listener
  ) {
    super(activity, shouldAutoShow, new BannerMode.FixedSize(width, height), new Fn1<InMobiBanner>() {
      @Override public InMobiBanner run() {
        InMobiBanner b = new InMobiBanner(activity, placementId);
        // A refresh interval of 0 or less turns auto-refresh off and sets no interval. A value of
        // 30 turns it on with an interval of 30.
        boolean enableAutoRefresh = refreshInterval > 0;
        b.setEnableAutoRefresh(enableAutoRefresh);
        if (enableAutoRefresh) b.setRefreshInterval(refreshInterval);
        b.setListener(new BannerAdListenerBridge(listener));
        return b;
      }
    });
  }

  protected String TAG() {
    return TAG;
  }

  /**
   * Calls load on the inherited banner with no thread switch of its own.
   */
  protected void loadRunsOnUiThread() { banner.load(); }
}
