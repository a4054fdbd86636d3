/*
 * Runs the adapter's BannerListener and InterstitialListener against real in.ubee ads, each
 * wrapping an Example.printing proxy, so every forwarded event prints. finishPage plays the
 * WebView's part once an ad page arrives. The interstitial is shown before load, after load and
 * after closing, and each show's outcome is printed. The server's requests are printed last, with
 * long JSON runs shortened.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's use of in.ubee under Robolectric (D7): an AdView and an InterstitialAd whose events
 * reach Unity's listeners through the adapter's BannerListener and InterstitialListener, against
 * the in.ubee server stand-in, and prints what comes back. Its own class, so its own JVM: the
 * in.ubee SDK sets itself up once per process, with the keys of its first Ubee.init.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityInLocoMediaExample {

  /** in.ubee's InterstitialAd, with a way for the example to reach the ad's web view, to finish its page as a WebView would. */
  static class UnityInterstitial extends in.ubee.api.ads.interstitial.InterstitialAd {
    /**
     * Exposes the interstitial's ad view, which the test otherwise cannot reach.
     */
    UnityInterstitial(Context context) {
      super(context);
    }

    ViewGroup view() {
      return getInterstitialAdView();
    }
  }

  /** Plays the WebView's part for the ad page under the view: the page has finished loading. */
  static android.webkit.WebView finishPage(ViewGroup view) throws InterruptedException {
    // Up to 10 rounds, each scanning only the view's direct children for a WebView given a page
    // via loadDataWithBaseURL. awaitRequests waits about 2 s between rounds, so it gives up after
    // roughly 20 s; a null view skips every scan and ends in the exception.
    for (int i = 0; i < 10; i++) {
      for (int c = 0; view != null && c < view.getChildCount(); c++) {
        if (view.getChildAt(c) instanceof android.webkit.WebView) {
          android.webkit.WebView web = (android.webkit.WebView) view.getChildAt(c);
          if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
            // The SDK's own client gets onPageFinished, and idle(0) runs what that posted before
            // the WebView is returned.
            shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
            Example.idle(0);
            return web;
          }
        }
      }
      Example.awaitRequests();
    }
    throw new IllegalStateException("no ad page");
  }

  @Test public void draderoInLocoMedia() throws InterruptedException {
    stubs.ubeeserver.UbeeServer server = stubs.ubeeserver.UbeeServer.start();
    Activity activity = Example.unityActivity();
    in.ubee.api.UbeeOptions options = in.ubee.api.UbeeOptions.newInstance(activity);
    options.setAdsKey("example-ads-key", "example-ads-secret");
    in.ubee.api.Ubee.init(activity, options);
    Example.idle(1);

    System.out.println("== D7 in.ubee banner, its events to Unity through BannerListener");
    in.ubee.api.ads.AdView banner = new in.ubee.api.ads.AdView(activity);
    banner.setType(in.ubee.api.ads.AdType.DISPLAY_BANNER_SMALL);
    // BannerListener wraps the printing proxy, so each AdView event it passes on prints a line.
    banner.setAdListener(new com.dradero.inlocomedia_unity_adapter.BannerListener(
      Example.printing("in.ubee banner", com.dradero.inlocomedia_unity_adapter.AdViewListenerInterface.class)));
    ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
    banner.loadAd();
    finishPage(banner);
    Example.printViews(activity);

    System.out.println("== D7 in.ubee interstitial, its events to Unity through InterstitialListener");
    UnityInterstitial interstitial = new UnityInterstitial(activity);
    interstitial.setInterstitialAdListener(new com.dradero.inlocomedia_unity_adapter.InterstitialListener(
      Example.printing("in.ubee interstitial", com.dradero.inlocomedia_unity_adapter.InterstitialListenerInterface.class)));
    System.out.println("  show before load:");
    // Edge case: show before any load, to print how the listener reports it.
    interstitial.show();
    interstitial.loadAd();
    Example.awaitRequests();
    android.webkit.WebView page = finishPage(interstitial.view());
    System.out.println("  isLoaded " + interstitial.isLoaded() + "; show:");
    interstitial.show();
    // The show is only recorded; AdActivity is built from that intent so the close below has a
    // screen to finish.
    android.content.Intent shown = shadowOf(activity.getApplication()).getNextStartedActivity();
    in.ubee.api.ads.AdActivity screen = Robolectric.buildActivity(in.ubee.api.ads.AdActivity.class, shown).setup().get();
    System.out.println("  the ad closes itself (mraid://close)");
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://close");
    Example.idle(0);
    System.out.println("  AdActivity finishing " + screen.isFinishing() + "; shown again:");
    // Shown once more after closing, to print what a used interstitial reports.
    interstitial.show();
    for (String request : server.requests()) {
      // Keeps the first 60 non-space characters after {"type" and replaces the rest of that run
      // with "..."; a shorter run doesn't match and prints whole.
      System.out.println("  server got: " + request.replaceAll("(\\{\"type\"[^ ]{60})[^ ]*", "$1..."));
    }
    server.stop();
  }
}
