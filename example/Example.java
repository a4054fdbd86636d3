/*
 * Drives the InMobi, Inneractive and velneza Unity bridges and the in.ubee location service from
 * JUnit under Robolectric. It prints SDK state and listener calls to stdout and makes no
 * assertions. Each test first makes an activity and stores it in UnityPlayer.currentActivity, then
 * calls a bridge. After each call it pumps the main looper with idle or awaitRequests, so that
 * posted work and background replies get delivered. Listeners are reflective proxies from
 * printing, so every callback becomes a printed line, and the velneza and in.ubee tests print the
 * requests their local servers recorded.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.sdk.InMobiSdk;
import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part under Robolectric: sets UnityPlayer.currentActivity, calls the plug-ins the
 * way Unity's scripts do, and prints what comes back. One method per part.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  /** A listener object like the AndroidJavaProxy Unity hands in: it prints each call it gets. */
  static <T> T printing(final String name, Class<T> type) {
    // The proxy implements only the given interface, and every call on it lands in invoke below,
    // including toString, hashCode and equals.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
      new InvocationHandler() {
        @Override public Object invoke(Object proxy, Method m, Object[] args) {
          // Calls without arguments pass null args, hence the check: onAdLoadSucceeded prints as
          // "InMobi banner <- onAdLoadSucceeded", while calls with arguments append
          // Arrays.toString, such as "[2, text]".
          System.out.println(name + " <- " + m.getName() + (args == null ? "" : Arrays.toString(args)));
          // Null only fits void methods: a method with a primitive return type, hashCode included,
          // would make the proxy throw NullPointerException.
          return null;
        }
      }));
  }

  static Activity unityActivity() {
    // setup() runs create, start and resume, so android.R.id.content exists for printViews and for
    // tests that add views to it.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The field is static, so each call replaces the previous activity and a test must call this
    // before touching a bridge.
    UnityPlayer.currentActivity = activity;
    return activity;
  }

  /** Runs what was posted to the UI thread, and what is due within the given seconds. */
  static void idle(int seconds) {
    // Under Robolectric, posted main-thread work waits until the test runs it. idleFor also moves
    // the fake clock forward: idle(30) reaches a task delayed 30 s, while idle(0) runs only what
    // is due now.
    shadowOf(Looper.getMainLooper()).idleFor(seconds, java.util.concurrent.TimeUnit.SECONDS);
  }

  static void printViews(Activity activity) {
    // Only direct children of the content frame are listed; views nested deeper are not.
    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    for (int i = 0; i < content.getChildCount(); i++) {
      View v = content.getChildAt(i);
      // Prints layout params, not measured sizes: MATCH_PARENT shows as -1 and WRAP_CONTENT as -2.
      // INVISIBLE and GONE both read as hidden.
      System.out.println("  on screen: " + v.getClass().getSimpleName() + " " + v.getLayoutParams().width
        + "x" + v.getLayoutParams().height + " px, " + (v.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
    }
  }

  @Test public void draderoInMobi() {
    // Routes android.util.Log output to stdout, so SDK logs interleave with the printed lines.
    ShadowLog.stream = System.out;
    Activity activity = unityActivity();
    System.out.println("== D1 InMobi set-up");
    // The permission and the cached GPS fix are both in place before init, so anything that reads
    // the location during set-up, such as Utils.getLastKnownLocation, finds them.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(-23.55);
    fix.setLongitude(-46.63);
    // Timestamped now because Utils.getLastKnownLocation keeps the newest fix by time; a fix with
    // time 0 would lose to any other provider's fix.
    fix.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
      .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    com.dradero.inmobi.UnityBridge.init("example-account");
    idle(0);
    System.out.println("  version " + com.dradero.inmobi.UnityBridge.getVersion());
    com.dradero.inmobi.UnityBridge.setAgeGroup(2);
    com.dradero.inmobi.UnityBridge.setGender(1);
    com.dradero.inmobi.UnityBridge.setLogLevel(2);
    // Reads the values back from InMobiSdk to show what the bridge's setters passed on.
    System.out.println("  SDK: account " + InMobiSdk.getAccountId() + ", location " + InMobiSdk.getLocation()
      + ", " + InMobiSdk.getAgeGroup() + ", " + InMobiSdk.getGender() + ", log " + InMobiSdk.getLogLevel());

    System.out.println("== D2 InMobi banner (placement 1001, auto-shown, 320x50, refresh 30 s)");
    com.dradero.inmobi.banner.Banner banner = com.dradero.inmobi.UnityBridge.createBanner(
      1001, true, 320, 50, 30, printing("InMobi banner", com.dradero.inmobi.IUnityAdListener.class));
    banner.load();
    idle(0);
    printViews(activity);
    System.out.println("  30 s later (auto refresh):");
    // Advancing 30 s of fake time lets the 30 s refresh come due, so its callbacks print here.
    idle(30);
    banner.hide();
    idle(0);
    printViews(activity);
    // Idling after destroy runs whatever it posted before the next banner starts, which keeps the
    // two banners' lines apart.
    banner.destroy();
    idle(0);
    System.out.println("  placement 0, not auto-shown:");
    // Edge case: placement 0, auto-show off, 300x250 and refresh 0. The ad object is not kept, so
    // it is never hidden or destroyed here.
    com.dradero.inmobi.UnityBridge.createBanner(
      0, false, 300, 250, 0, printing("InMobi banner 0", com.dradero.inmobi.IUnityAdListener.class)).load();
    idle(0);
    printViews(activity);

    System.out.println("== D3 InMobi interstitial (placement 1002)");
    com.dradero.inmobi.interstitial.Interstitial interstitial = com.dradero.inmobi.UnityBridge.createInterstitial(
      1002, printing("InMobi interstitial", com.dradero.inmobi.IUnityAdListener.class));
    // isReady is printed before and after load to contrast the two states.
    System.out.println("  isReady " + interstitial.isReady());
    interstitial.load();
    idle(0);
    System.out.println("  isReady " + interstitial.isReady());
    interstitial.show();
    idle(0);
  }

  @Test public void draderoInneractive() {
    ShadowLog.stream = System.out;
    Activity activity = unityActivity();
    System.out.println("== D4 Inneractive set-up");
    com.dradero.inneractive.UnityBridge.init();
    idle(0);
    com.dradero.inneractive.UnityBridge.setLogLevel(3);
    com.dradero.inneractive.UnityBridge.setVideoTestMode(true);
    // Reads back through InneractiveAdManager to show what setLogLevel(3) and
    // setVideoTestMode(true) passed on.
    System.out.println("  SDK: initialized " + InneractiveAdManager.isInitialized() + ", log "
      + InneractiveAdManager.getLogLevel() + ", video test ad " + InneractiveAdManager.getVideoParams().isTestAd());

    System.out.println("== D5 Inneractive banner (age 30, gender 1, zip 01310, keywords, refresh 20 s)");
    com.dradero.inneractive.banner.Banner banner = com.dradero.inneractive.UnityBridge.createBanner(
      "Example_Banner", true, printing("Inneractive banner", com.dradero.inneractive.banner.IUnityAdListener.class),
      20, 30, 1, "01310", "games,puzzle");
    banner.load();
    idle(0);
    printViews(activity);
    // Assumes the banner is the content frame's first child; if nothing was added, getChildAt(0)
    // is null and getUserParams below throws.
    com.inneractive.api.ads.sdk.InneractiveAdView view = (com.inneractive.api.ads.sdk.InneractiveAdView)
      ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    System.out.println("  targeting: " + view.getUserParams() + ", keywords " + view.getKeywords());
    System.out.println("  20 s later (refresh):");
    // 20 s of fake time lets the banner's 20 s refresh come due.
    idle(20);
    System.out.println("  empty prop id:");
    // Edge input: empty spot id, refresh 0, age 0, gender -1, and null zip and keywords; the
    // listener's lines show the reaction.
    com.dradero.inneractive.UnityBridge.createBanner(
      "", true, printing("Inneractive banner ''", com.dradero.inneractive.banner.IUnityAdListener.class),
      0, 0, -1, null, null).load();
    idle(0);

    System.out.println("== D6 Inneractive interstitial (age 25, gender 0, no zip)");
    com.dradero.inneractive.interstitial.Interstitial interstitial = com.dradero.inneractive.UnityBridge.createInterstitial(
      "Example_Interstitial", 25, 0, null, "games", false,
      printing("Inneractive interstitial", com.dradero.inneractive.interstitial.IUnityAdListener.class));
    System.out.println("  isReady " + interstitial.isReady());
    interstitial.load();
    idle(0);
    System.out.println("  isReady " + interstitial.isReady());
    interstitial.show();
    idle(0);
  }

  /** Waits for the SDK's requests, which run on background threads, and runs what they post. */
  static void awaitRequests() throws InterruptedException {
    // Twenty rounds of 100 ms give background requests about 2 s of wall time. Each idle(0)
    // delivers the replies so far, so follow-up requests can start within the same wait, but
    // replies arriving later are not run.
    for (int i = 0; i < 20; i++) {
      Thread.sleep(100);
      idle(0);
    }
  }

  @Test public void velneza() throws InterruptedException {
    stubs.adserver.VelnezaAdServer server = stubs.adserver.VelnezaAdServer.start();
    Activity activity = unityActivity();
    // commit() writes synchronously, so the ad_server preference holds the local server's URL
    // before AGProxy is set up and initialized.
    android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
      .putString("ad_server", server.adServerUrl()).commit();
    com.velneza.sdk.unity.bridge.AGProxy proxy = com.velneza.sdk.unity.bridge.AGProxy.instance();

    System.out.println("== V1 velneza start (key example-publisher-key)");
    // Set before initialize so the name is in place for anything initialize sends.
    proxy.setGameObjectName("VelnezaManager");
    proxy.initialize("example-publisher-key");
    awaitRequests();
    System.out.println("  " + proxy.test() + ", SDK " + proxy.getSDKVersion() + ", Unity plug-in " + proxy.getUnityPluginVersion());

    System.out.println("== V2 velneza interstitial");
    proxy.cacheInterstitial();
    awaitRequests();
    System.out.println("  isInterstitialReady " + proxy.isInterstitialReady() + ", showInterstitial " + proxy.showInterstitial());
    // Robolectric records started activities without running them, so the interstitial screen is
    // built by hand from the recorded intent. The intent is null if showInterstitial started
    // nothing.
    android.content.Intent shown = shadowOf(activity).getNextStartedActivity();
    com.velneza.sdk.view.InterstitialActivity screen =
      Robolectric.buildActivity(com.velneza.sdk.view.InterstitialActivity.class, shown).setup().get();
    // Expects the ad view as the content frame's first child and the VelneZaWebView as its first
    // child; any other layout makes these casts fail.
    ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    android.webkit.WebView web = ((com.velneza.sdk.view.VelneZaWebView) root.getChildAt(0)).getWebView();
    // Robolectric's WebView renders nothing, so the HTML given to loadDataWithBaseURL is reported
    // by its length.
    System.out.println("  on screen: " + shadowOf(web).getLastLoadDataWithBaseURL().data.length() + " chars of HTML");
    // The page never finishes by itself here, so onPageFinished is called on the SDK's own
    // WebViewClient, as a real WebView would at the end of loading.
    shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
    awaitRequests();
    System.out.println("  the ad closes itself (mraid://close)");
    // The ad's close request goes through the client's URL override, the path a page's navigation
    // takes.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://close");
    System.out.println("  result " + Integer.toHexString(shadowOf(screen).getResultCode()) + " (closed is 1001)");
    for (String request : server.requests()) {
      System.out.println("  server got: " + request);
    }
    System.out.println("  UnitySendMessage got: " + UnityPlayer.SENT);
    proxy.destroy();
    server.stop();
  }

  @Test public void ubeeLocation() throws Exception {
    ShadowLog.stream = System.out;
    stubs.ubeeserver.UbeeServer server = stubs.ubeeserver.UbeeServer.start();
    Context app = unityActivity().getApplicationContext();
    shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    System.out.println("== U9 in.ubee LocationService, started by Ubee.init with maps credentials");
    in.ubee.api.UbeeOptions options = in.ubee.api.UbeeOptions.newInstance(app);
    options.setMapsKey("example-maps-key", "example-maps-secret");
    in.ubee.api.Ubee.init(app, options);
    idle(0);
    android.content.Intent sent = shadowOf((android.app.Application) app).getNextStartedService();
    System.out.println("  started: " + sent);
    org.robolectric.android.controller.ServiceController<in.ubee.api.location.LocationService> service =
      Robolectric.buildService(in.ubee.api.location.LocationService.class, sent).create().startCommand(0, 1);
    // The service works on its own HandlerThread, kept in mMessageHandler. Its looper, not the
    // main one, must be idled for a start command to be handled.
    Looper serviceLooper = ((android.os.HandlerThread) org.robolectric.util.ReflectionHelpers.getField(
      service.get(), "mMessageHandler")).getLooper();
    shadowOf(serviceLooper).idle();
    System.out.println("  gateway key " + in.ubee.api.SingletonProvider.getGatewayConfig(app).getKey()
      + ", next run scheduled " + (shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null)
      + ", location listeners " + shadowOf(manager).getLocationUpdateListeners().size());
    // The stop action reaches the same service as start id 2. Idling its looper handles it, and
    // the listener count shows what the stop removed.
    service.withIntent(new android.content.Intent("in.ubee.service.stop")).startCommand(0, 2);
    shadowOf(serviceLooper).idle();
    System.out.println("  after in.ubee.service.stop: listeners " + shadowOf(manager).getLocationUpdateListeners().size());

    System.out.println("== U7 in.ubee location for the app (fix -23.5620,-46.6560 near retail r1)");
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(-23.5620);
    fix.setLongitude(-46.6560);
    in.ubee.api.location.listeners.LocationListener listener = new in.ubee.api.location.listeners.LocationListener() {
      @Override public void onLocationReceived(in.ubee.api.models.GeofenceEvent location, in.ubee.api.models.LocationSource source) {
        System.out.println("  location listener <- " + location.getLatitude() + "," + location.getLongitude()
          + " retail " + location.getRetailId() + " from " + source.getClass().getSimpleName());
      }
      @Override public void onLocationError(in.ubee.api.location.LocationError error, in.ubee.api.models.LocationSource source) {
        System.out.println("  location listener <- error " + error);
      }
    };
    // Both requests are pending when the fix arrives: simulateLocation hands it to every
    // registered LocationManager listener, and awaitRequests lets any server lookups reply.
    in.ubee.api.Ubee.requestLocation(app, listener);
    in.ubee.api.Ubee.requestMapsLocation(app, listener);
    shadowOf(manager).simulateLocation(fix);
    awaitRequests();
    // Registering and removing with no fix in between shows whether removeMapsLocationUpdates
    // leaves a LocationManager listener behind.
    in.ubee.api.Ubee.requestMapsLocationUpdates(app, listener);
    in.ubee.api.Ubee.removeMapsLocationUpdates(app, listener);
    System.out.println("  after removeMapsLocationUpdates: listeners " + shadowOf(manager).getLocationUpdateListeners().size());

    System.out.println("== U8 in.ubee LocationApi");
    System.out.println("  retail maps of r1: " + in.ubee.api.location.LocationApi.getRetailMaps(app, "r1").size()
      + ", map m1: " + in.ubee.api.location.LocationApi.getRetailMap(app, "r1", "m1", true).getSvg().length + " bytes of SVG"
      + ", retail r1: " + in.ubee.api.location.LocationApi.getRetail(app, "r1"));
    in.ubee.api.models.GeofenceEvent located = in.ubee.api.location.LocationApi.getLocationData(
      app, new in.ubee.api.models.LocationData(fix));
    System.out.println("  locate: " + located.getLatitude() + "," + located.getLongitude() + " in retail " + located.getRetailId());
    System.out.println("  address (Robolectric's Geocoder knows none): " + in.ubee.api.location.LocationApi.findAddress(app, -23.5620, -46.6560));
    for (String request : server.requests()) {
      // Characters outside printable ASCII, newlines included, become dots, so a binary or
      // multi-line request prints on one line: "a\nb" prints as "a.b".
      System.out.println("  server got: " + request.replaceAll("[^\\x20-\\x7e]", "."));
    }
    server.stop();
  }

  /**
   * This shadow applies to this test only; the velneza test above runs with Robolectric's own
   * WebView shadow.
   */
  @Test @org.robolectric.annotation.Config(shadows = com.velneza.sdk.ShadowLoadingWebView.class)
  public void velnezaRewardedVideoAndIcon() throws InterruptedException {
    stubs.adserver.VelnezaAdServer server = stubs.adserver.VelnezaAdServer.start();
    Activity activity = unityActivity();
    android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
      .putString("ad_server", server.adServerUrl()).commit();
    java.util.List<android.webkit.WebView> pages = com.velneza.sdk.ShadowLoadingWebView.LOADED; // WebViews given a page
    com.velneza.sdk.unity.bridge.AGProxy proxy = com.velneza.sdk.unity.bridge.AGProxy.instance();
    // SENT is static; clearing it makes the final print list only messages sent during this test.
    UnityPlayer.SENT.clear();
    proxy.setGameObjectName("VelnezaManager");
    proxy.initialize("example-publisher-key");

    System.out.println("== V4 velneza rewarded video");
    proxy.cacheRewardedVideo();
    awaitRequests();
    android.webkit.WebView video = pages.get(pages.size() - 1); // the video, pre-rendered off screen
    // idle(1) runs what onPageFinished posted up to one second ahead, before readiness is checked.
    shadowOf(video).getWebViewClient().onPageFinished(video, "file:///android_asset/");
    idle(1);
    System.out.println("  isRewardedVideoReady " + proxy.isRewardedVideoReady() + ", showRewardedVideo " + proxy.showRewardedVideo());
    Robolectric.buildActivity(com.velneza.sdk.view.VideoAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    System.out.println("  the video plays to its end, then the ad closes");
    // Video end comes before close, so the end is handled while the ad is still open.
    shadowOf(video).getWebViewClient().shouldOverrideUrlLoading(video, "mraid://videoEnded?url=http%3A%2F%2Fad%2Fend%3Frguid%3Drguid-0002%26offer_id%3Dv1");
    shadowOf(video).getWebViewClient().shouldOverrideUrlLoading(video, "mraid://close");
    idle(1);

    System.out.println("== V6 velneza icon (60x60 dp, bottom right)");
    proxy.setIconViewConfiguration(60, 60, 9, 0, 0);
    proxy.cacheIconView();
    awaitRequests();
    System.out.println("  showIconView " + proxy.showIconView());
    awaitRequests();
    android.webkit.WebView icon = null;
    // Keeps the last page whose parent is an IconImageView. With LOADED holding [video, icon
    // page], icon ends as the icon page; if none matches, icon stays null and shadowOf below
    // fails.
    for (android.webkit.WebView page : pages) {
      icon = page.getParent() instanceof com.velneza.sdk.view.IconImageView ? page : icon;
    }
    shadowOf(icon).getWebViewClient().onPageFinished(icon, "file:///android_asset/");
    // Prints layout params in pixels, while 60 dp was asked for, so the numbers depend on
    // Robolectric's screen density.
    System.out.println("  icon on screen: " + icon.getLayoutParams().width + "x" + icon.getLayoutParams().height + " px in "
      + icon.getParent().getClass().getSimpleName() + " over the activity");
    System.out.println("  UnitySendMessage got: " + UnityPlayer.SENT);
    proxy.destroy();
    server.stop();
  }
}
