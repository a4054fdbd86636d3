/*
 * Checks the InMobi bridge that Unity calls: init hands the account and the newest permitted
 * location fix to InMobiSdk, index-based settings pick enum constants, and banners and
 * interstitials are placed, shown, hidden and refreshed while their events reach a recording
 * listener. The main looper is advanced by hand, so posted work and refresh timers run on demand.
 */
package com.dradero.inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dradero.Recorder;
import com.dradero.inmobi.banner.Banner;
import com.dradero.inmobi.interstitial.Interstitial;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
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
  IUnityAdListener listener;

  @Before public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The bridge reaches the screen through UnityPlayer.currentActivity, so it must be set before
    // any bridge call.
    UnityPlayer.currentActivity = activity;
    listener = Recorder.of(IUnityAdListener.class, calls);
  }

  static void idle(int seconds) {
    // Advances the paused main looper's clock by this many seconds, running every task that falls
    // due; 0 runs only what is due now.
    shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
  }

  View lastOnScreen() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    // The newest child of the content view, where createBanner adds its view.
    return content.getChildAt(content.getChildCount() - 1);
  }

  void setFix(String provider, long time) {
    Location fix = new Location(provider);
    fix.setTime(time);
    LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    // Enables the provider and stores a fix whose only set field is its time, which is what the
    // tests compare.
    shadowOf(manager).setProviderEnabled(provider, true);
    shadowOf(manager).setLastKnownLocation(provider, fix);
  }

  @Test public void initHandsTheNewestFixToTheSdk() {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    setFix(LocationManager.GPS_PROVIDER, 1000);
    // The network fix (2000) is newer than the GPS fix (1000), so 2000 is what must reach the SDK.
    setFix(LocationManager.NETWORK_PROVIDER, 2000);
    UnityBridge.init("account");
    idle(0);
    assertEquals("account", InMobiSdk.getAccountId());
    assertEquals(2000, InMobiSdk.getLocation().getTime());
  }

  @Test public void initWithoutLocationPermissionSetsNoLocation() {
    // InMobiSdk keeps its location statically, so it is cleared first to make the null assertion
    // below meaningful.
    InMobiSdk.setLocation(null);
    setFix(LocationManager.GPS_PROVIDER, 1000);
    UnityBridge.init("account");
    idle(0);
    assertEquals("account", InMobiSdk.getAccountId());
    assertNull(InMobiSdk.getLocation());
  }

  @Test public void settingsPickTheEnumConstantByIndex() {
    UnityBridge.setAgeGroup(3);
    UnityBridge.setGender(1);
    UnityBridge.setLogLevel(2);
    // Each index is an ordinal: 3 selects values()[3].
    assertEquals(InMobiSdk.AgeGroup.values()[3], InMobiSdk.getAgeGroup());
    assertEquals(InMobiSdk.Gender.values()[1], InMobiSdk.getGender());
    assertEquals(InMobiSdk.LogLevel.values()[2], InMobiSdk.getLogLevel());
  }

  @Test(expected = ArrayIndexOutOfBoundsException.class)
  public void anOutOfRangeIndexThrows() {
    // values().length is one past the last ordinal.
    UnityBridge.setGender(InMobiSdk.Gender.values().length);
  }

  @Test public void autoShownBannerIsPlacedAtItsSizeAndRelaysItsEvents() {
    // Placement id 7 (0 is rejected below), auto-show on, 320 x 50 dp, refresh interval 0, and the
    // recording listener.
    Banner banner = UnityBridge.createBanner(7, true, 320, 50, 0, listener);
    View view = lastOnScreen();
    float density = activity.getResources().getDisplayMetrics().density;
    assertTrue(view instanceof InMobiBanner);
    // Sizes are in dp: at density 2 the 320 x 50 banner would be laid out at 640 x 100 px.
    assertEquals(Math.round(320 * density), view.getLayoutParams().width);
    assertEquals(Math.round(50 * density), view.getLayoutParams().height);
    assertEquals(View.VISIBLE, view.getVisibility());
    banner.load();
    idle(0);
    assertEquals(Arrays.asList("onAdLoadSucceeded"), calls);
    banner.hide();
    assertEquals(View.GONE, view.getVisibility());
    banner.destroy();
    // destroy removes the view from the screen rather than just hiding it.
    assertNull(view.getParent());
  }

  @Test public void bannerNotAutoShownStaysHiddenUntilShownAndFailuresReachUnity() {
    Banner banner = UnityBridge.createBanner(0, false, 300, 250, 0, listener);
    View view = lastOnScreen();
    // Without auto-show, the view is added to the screen but kept GONE.
    assertEquals(View.GONE, view.getVisibility());
    banner.load();
    idle(0);
    // Placement 0 fails, and the failure reaches Unity as a code with its message.
    assertEquals(Arrays.asList("onAdLoadFailed[1, Invalid placement id 0]"), calls);
    banner.show();
    assertEquals(View.VISIBLE, view.getVisibility());
  }

  @Test public void refreshIntervalZeroTurnsAutoRefreshOff() {
    UnityBridge.createBanner(7, true, 320, 50, 0, listener).load();
    List<String> refreshed = new ArrayList<>();
    UnityBridge.createBanner(8, true, 320, 50, 30, Recorder.of(IUnityAdListener.class, refreshed)).load();
    // 61 s covers the refreshes due at 30 s and 60 s.
    idle(61);
    assertEquals(1, calls.size());
    // The first banner (interval 0) loaded once; the second loaded at 0, 30 and 60 s.
    assertEquals(3, refreshed.size());
  }

  @Test public void interstitialLoadsThenShows() {
    Interstitial interstitial = UnityBridge.createInterstitial(9, listener);
    // Not ready until a load has completed.
    assertFalse(interstitial.isReady());
    interstitial.load();
    idle(0);
    assertTrue(interstitial.isReady());
    interstitial.show();
    idle(0);
    assertEquals(Arrays.asList("onAdLoadSucceeded", "onAdDisplayed"), calls);
  }
}
