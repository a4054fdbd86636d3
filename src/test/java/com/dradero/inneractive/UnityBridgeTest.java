/*
 * Checks the Inneractive bridge that Unity calls: init, log level and video test mode land in
 * InneractiveAdManager; a banner carries its age, gender, zip and keywords into the ad view and
 * refreshes; an empty property id fails; and an interstitial loads before it shows.
 */
package com.dradero.inneractive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dradero.Recorder;
import com.dradero.inneractive.banner.Banner;
import com.dradero.inneractive.banner.IUnityAdListener;
import com.dradero.inneractive.interstitial.Interstitial;
import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
  Activity activity;
  final List<String> calls = new ArrayList<>();

  @Before public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    UnityPlayer.currentActivity = activity;
  }

  static void idle(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
  }

  @Test public void initLogLevelAndVideoTestMode() {
    UnityBridge.init();
    // Runs any posted init work before the check.
    idle(0);
    assertTrue(InneractiveAdManager.isInitialized());
    UnityBridge.setLogLevel(3);
    assertEquals(3, InneractiveAdManager.getLogLevel());
    UnityBridge.setVideoTestMode(true);
    assertTrue(InneractiveAdManager.getVideoParams().isTestAd());
    UnityBridge.setVideoTestMode(false);
    assertFalse(InneractiveAdManager.getVideoParams().isTestAd());
  }

  @Test public void bannerCarriesItsTargetingAndRelaysItsEvents() {
    // After the listener comes 20, the interval the refresh below shows, then age 30, gender 1,
    // zip and keywords.
    Banner banner = UnityBridge.createBanner("prop", true, Recorder.of(IUnityAdListener.class, calls),
      20, 30, 1, "01310", "games");
    ViewGroup content = activity.findViewById(android.R.id.content);
    InneractiveAdView view = (InneractiveAdView) content.getChildAt(content.getChildCount() - 1);
    assertEquals(View.VISIBLE, view.getVisibility());
    // Gender 1 becomes FEMALE in the user params built from these arguments.
    assertEquals("age=30 gender=FEMALE zip=01310", view.getUserParams().toString());
    assertEquals("games", view.getKeywords());
    banner.load();
    idle(20);
    // One load at once and one refresh after 20 s.
    assertEquals(Arrays.asList("loaded", "loaded"), calls);
  }

  @Test public void bannerWithAnEmptyPropIdFails() {
    // An empty property id, with gender -1 and null zip and keywords left unset.
    UnityBridge.createBanner("", false, Recorder.of(IUnityAdListener.class, calls), 0, 0, -1, null, null)
      .load();
    idle(0);
    // The failure reaches Unity with its code.
    assertEquals(Arrays.asList("failed[1]"), calls);
  }

  @Test public void createConfigSkipsUnsetFields() {
    // 0 for age, -1 for gender and null for zip mean unset, so the config keeps its defaults.
    InneractiveUserConfig config = UnityBridge.createConfig(0, -1, null);
    assertEquals(0, config.getAge());
    assertNull(config.getGender());
    assertNull(config.getZipCode());
  }

  @Test public void interstitialLoadsThenShows() {
    Interstitial interstitial = UnityBridge.createInterstitial("prop", 25, 0, null, "games", false,
      Recorder.of(com.dradero.inneractive.interstitial.IUnityAdListener.class, calls));
    // Not ready until a load has completed; show then reports back through the same listener.
    assertFalse(interstitial.isReady());
    interstitial.load();
    idle(0);
    assertTrue(interstitial.isReady());
    interstitial.show();
    idle(0);
    assertEquals(Arrays.asList("loaded", "shown"), calls);
  }
}
