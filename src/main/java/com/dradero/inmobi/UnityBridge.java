/*
 * Holds the static entry points that Unity calls to set up the InMobi SDK and build banners and
 * interstitials. Each one uses UnityPlayer.currentActivity, so a Unity activity must already be
 * running. Call init before creating ads, because the SDK is initialised there.
 */
package com.dradero.inmobi;

import android.app.Activity;
import android.location.Location;

import com.inmobi.sdk.InMobiSdk;
import com.dradero.inmobi.banner.Banner;
import com.dradero.inmobi.interstitial.Interstitial;
import com.dradero.inmobi.interstitial.InterstitialAdListenerBridge;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {
  public static Banner createBanner(
    final long placementId, final boolean shouldAutoShow, final int width, final int height,
    final int refreshInterval, final IUnityAdListener listener
  ) {
    // The Banner constructor takes refreshInterval before shouldAutoShow, so the arguments are
    // reordered here.
    return new Banner(
      UnityPlayer.currentActivity, placementId, refreshInterval, shouldAutoShow, width, height,
      listener);
  }

  public static Interstitial createInterstitial(
    long placementId, IUnityAdListener listener
  ) {
    return new Interstitial(
      UnityPlayer.currentActivity, placementId,
      new InterstitialAdListenerBridge(listener)
    );
  }

  @SuppressWarnings("unused") // Used by unity
  public static String getVersion() {
    return InMobiSdk.getVersion();
  }

  @SuppressWarnings("unused") // Used by unity
  public static void init(final String accountId) {
    final Activity activity = UnityPlayer.currentActivity;
    // The SDK init and the location lookup run later on the UI thread, so this method returns
    // before init has finished.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        InMobiSdk.init(activity, accountId);
        Location lastKnownLocation = Utils.getLastKnownLocation(activity);
        if (lastKnownLocation != null) {
          InMobiSdk.setLocation(lastKnownLocation);
        }
      }
    });
  }

  @SuppressWarnings("unused") // Used by unity
  public static void setAgeGroup(int ageGroupIdx) {
    // The int is used as an index into the enum's declaration order. For example, 0 picks the
    // first AgeGroup. An index outside the range throws ArrayIndexOutOfBoundsException.
    InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.values()[ageGroupIdx]);
  }

  @SuppressWarnings("unused") // Used by unity
  public static void setGender(int genderIdx) {
    InMobiSdk.setGender(InMobiSdk.Gender.values()[genderIdx]);
  }

  @SuppressWarnings("unused") // Used by unity
  public static void setLogLevel(int logLevelIdx) {
    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.values()[logLevelIdx]);
  }

}
