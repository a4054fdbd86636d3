// Stand-in for the InMobi SDK's banner view (an ad service): a plain view; load() answers through
// the listener on the main thread (a placement id of 0 or below is refused), and with auto refresh
// on it loads again every interval while it is on the screen.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Map;

public class InMobiBanner extends FrameLayout {
  public interface BannerAdListener {
    void onAdDismissed(InMobiBanner banner);
    void onAdDisplayed(InMobiBanner banner);
    void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);
    void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);
    void onAdLoadSucceeded(InMobiBanner banner);
    void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    void onUserLeftApplication(InMobiBanner banner);
  }

  private final long placementId;
  private final Handler main = new Handler(Looper.getMainLooper());
  private boolean autoRefresh = true;
  private int refreshInterval = 60;
  private BannerAdListener listener;

  public InMobiBanner(Context context, long placementId) {
    super(context);
    this.placementId = placementId;
    setBackgroundColor(Color.rgb(0x30, 0x60, 0xC0));
  }

  public void setEnableAutoRefresh(boolean enabled) { autoRefresh = enabled; }
  public void setRefreshInterval(int seconds) { refreshInterval = seconds; }
  public void setListener(BannerAdListener listener) { this.listener = listener; }

  public void load() {
    main.post(new Runnable() {
      @Override public void run() {
        if (placementId <= 0) {
          listener.onAdLoadFailed(InMobiBanner.this, new InMobiAdRequestStatus(
            InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "Invalid placement id " + placementId));
          return;
        }
        // Any positive placement id succeeds at once here, with no request made, so NO_FILL never
        // comes; the InMobi SDK fetches an ad first.
        listener.onAdLoadSucceeded(InMobiBanner.this);
        if (autoRefresh) main.postDelayed(new Runnable() {
          @Override public void run() {
            if (isAttachedToWindow()) load();
          }
        }, refreshInterval * 1000L);
      }
    });
  }
}
