/*
 * Holds the static entry points Unity uses to configure the Inneractive SDK and build banners and
 * interstitials on UnityPlayer.currentActivity. Both factories share createConfig, which turns
 * sentinel values for age, gender and zip code into a user config. init, the log level and video
 * test mode act on the global ad manager.
 */
package com.dradero.inneractive;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.inneractive.api.ads.sdk.InneractiveVideoConfig;
import com.dradero.inneractive.banner.Banner;
import com.dradero.inneractive.banner.IUnityAdListener;
import com.dradero.inneractive.interstitial.Interstitial;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {
  public static Banner createBanner(
      String propId, boolean shouldAutoShow, IUnityAdListener listener,
      int refreshIntervalS, int age, int gender, String zipCode, String keywords
    ) {
    return new Banner(
      UnityPlayer.currentActivity, shouldAutoShow, propId, createConfig(age, gender, zipCode),
      refreshIntervalS, listener, keywords
    );
  }

  /**
   * Sets only the fields whose values mean something. Age counts only when above 0, gender when
   * not -1, and zip code when not null. For example, (0, -1, null) yields an empty config, while
   * (25, -1, null) sets only the age.
   */
  static InneractiveUserConfig createConfig(int age, int gender, String zipCode) {
    InneractiveUserConfig config = new InneractiveUserConfig();
    if (age > 0) config = config.setAge(age);
    // The gender is an index into the enum's declaration order. Any negative value other than -1,
    // or one past the end, throws ArrayIndexOutOfBoundsException.
    if (gender != -1) { config = config.setGender(InneractiveUserConfig.Gender.values()[gender]); }
    if (zipCode != null) { config = config.setZipCode(zipCode); }
    return config;
  }

  public static Interstitial createInterstitial(
    String propId, int age, int gender, String zipCode, String keywords, boolean showMuteButton,
    com.dradero.inneractive.interstitial.IUnityAdListener unityAdListener
  ) {
    return new Interstitial(
      UnityPlayer.currentActivity, propId, createConfig(age, gender, zipCode), keywords, showMuteButton,
      unityAdListener
    );
  }

  @SuppressWarnings("unused") /* used by unity */
  public static void init() {
    final Activity activity = UnityPlayer.currentActivity;
    // Initialisation is posted to the UI thread, so it finishes after this method returns.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        InneractiveAdManager.initialize(activity);
      }
    });
   }

  @SuppressWarnings("unused") /* used by unity */
  public static void setLogLevel(int level) {
    // The level is passed to the SDK unchanged, with no range check here.
    InneractiveAdManager.setLogLevel(level);
  }

  @SuppressWarnings("unused") /* used by unity */
  public static void setVideoTestMode(boolean testMode) {
    InneractiveVideoConfig config = new InneractiveVideoConfig();
    // A fresh video config replaces any earlier settings each time. Passing false sends a default
    // config without test ads.
    InneractiveAdManager.setVideoParams(testMode ? config.useTestAd() : config);
  }
}
