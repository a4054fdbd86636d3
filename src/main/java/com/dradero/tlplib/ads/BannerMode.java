/*
 * Gives BannerBase the frame layout parameters for its banner. The private constructor limits
 * subclasses to the ones nested here.
 */
package com.dradero.tlplib.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

/** How BannerBase sizes and places its banner on the activity's screen. */
public abstract class BannerMode {
  private BannerMode() {}

  abstract FrameLayout.LayoutParams layoutParams(Activity activity);

  /** A banner of width x height dp, centred at the bottom of the screen. */
  public static final class FixedSize extends BannerMode {
    public final int width, height;

    public FixedSize(int width, int height) {
      this.width = width;
      this.height = height;
    }

    @Override FrameLayout.LayoutParams layoutParams(Activity activity) {
      // dp are scaled by the screen density and rounded, e.g. 320x50 dp at density 2.0 gives
      // 640x100 px.
      float density = activity.getResources().getDisplayMetrics().density;
      return new FrameLayout.LayoutParams(
        Math.round(width * density), Math.round(height * density),
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
      );
    }
  }
}
