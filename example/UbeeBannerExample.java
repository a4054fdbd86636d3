/*
 * Starts the in.ubee SDK with ads keys, puts a smart-banner AdView in a plain activity and loads
 * it. It then finishes the loaded page by hand and prints the banner's size, HTML and listener
 * result. Last, it prints the requests the local server got from the ads host.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays an app with an in.ubee banner under Robolectric and prints what comes back. Its own class,
 * so its own JVM: the in.ubee SDK sets itself up once per process, with the keys of its first
 * Ubee.init, and Example.ubeeLocation starts it with other keys.
 */
@RunWith(RobolectricTestRunner.class)
public class UbeeBannerExample {

  /** An app's banner: Ubee.init with keys, an AdView in an activity, a listener printing ready or error. */
  @Test public void ubeeBanner() throws InterruptedException {
    stubs.ubeeserver.UbeeServer server = stubs.ubeeserver.UbeeServer.start();
    // A plain activity, not Example.unityActivity, because no Unity bridge is involved.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    System.out.println("== U12 in.ubee banner (Ubee.init with keys, a smart banner AdView in the activity)");
    in.ubee.api.UbeeOptions options = in.ubee.api.UbeeOptions.newInstance(activity);
    options.setAdsKey("example-ads-key", "example-ads-secret");
    in.ubee.api.Ubee.init(activity, options);
    in.ubee.api.ads.AdView adView = new in.ubee.api.ads.AdView(activity);
    adView.setType(in.ubee.api.ads.AdType.SMART_BANNER);
    adView.setAdListener(new in.ubee.api.ads.AdViewListener() {
      @Override public void onAdViewReady(in.ubee.api.ads.AdView ad) {
        System.out.println("  listener: ready");
      }

      @Override public void onAdError(in.ubee.api.ads.AdView ad, in.ubee.api.ads.AdError error) {
        System.out.println("  listener: error " + error.name());
      }
    });
    // The AdView becomes the content view before loadAd, so it is attached when the ad arrives.
    activity.setContentView(adView);
    adView.loadAd();
    Example.awaitRequests();
    for (int i = 0; i < adView.getChildCount(); i++) {
      if (adView.getChildAt(i) instanceof android.webkit.WebView) {
        android.webkit.WebView web = (android.webkit.WebView) adView.getChildAt(i);
        System.out.println("  on screen: " + web.getLayoutParams().width + "x" + web.getLayoutParams().height + " px, "
          + shadowOf(web).getLastLoadDataWithBaseURL().data);
        System.out.println("  the page finishes loading");
        // Robolectric's WebView never finishes loading, so the SDK's own client gets
        // onPageFinished, and the second awaitRequests runs any requests that triggers.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
      }
    }
    Example.awaitRequests();
    for (String request : server.requests()) {
      if (request.contains("ads.sdk-vendor.example")) {
        System.out.println("  server got: " + request);
      }
    }
    adView.destroy();
    server.stop();
  }
}
