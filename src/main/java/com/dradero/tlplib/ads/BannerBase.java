/*
 * Keeps one network banner view on an activity and lets Unity drive it from any thread. The
 * constructor queues creation, and load, show, hide and destroy each queue their work with
 * runOnUiThread, so the view is only touched on the UI thread, in queue order. Subclasses supply
 * the view factory, the log tag and the actual load call. The banner field is the state these
 * calls share.
 */
package com.dradero.tlplib.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dradero.tlplib.fns.Fn1;

/**
 * A network's banner view on the activity's screen. The banner is built from the factory and
 * placed on the UI thread; every control Unity calls is posted there too.
 */
public abstract class BannerBase<A extends View> {
  protected final Activity activity;
  /**
   * Null until the creation runnable has run; only that runnable assigns it.
   */
  protected A banner;

  public BannerBase(
    final Activity activity, final boolean shouldAutoShow, final BannerMode mode,
    final Fn1<A> createBanner
  ) {
    this.activity = activity;
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        banner = createBanner.run();
        // With auto-show off the view is GONE, so it takes no layout space until show() is called.
        banner.setVisibility(shouldAutoShow ? View.VISIBLE : View.GONE);
        activity.addContentView(banner, mode.layoutParams(activity));
        Log.d(TAG(), "created, shown: " + shouldAutoShow);
      }
    });
  }

  protected abstract String TAG();

  /** Called on the UI thread to start loading the ad. */
  protected abstract void loadRunsOnUiThread();

  @SuppressWarnings("unused") // Used by unity
  public void load() {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        Log.d(TAG(), "load");
        loadRunsOnUiThread();
      }
    });
  }

  @SuppressWarnings("unused") // Used by unity
  public void show() {
    setVisibility(View.VISIBLE);
  }

  @SuppressWarnings("unused") // Used by unity
  public void hide() {
    setVisibility(View.GONE);
  }

  @SuppressWarnings("unused") // Used by unity
  public void destroy() {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        Log.d(TAG(), "destroy");
        ViewGroup parent = (ViewGroup) banner.getParent();
        // Destroy only detaches the view; a banner already off screen is skipped, so calling
        // destroy again does nothing more.
        if (parent != null) parent.removeView(banner);
      }
    });
  }

  private void setVisibility(final int visibility) {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        Log.d(TAG(), visibility == View.VISIBLE ? "show" : "hide");
        banner.setVisibility(visibility);
      }
    });
  }
}
