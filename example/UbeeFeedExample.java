/*
 * Starts the in.ubee SDK with ads keys and exercises three ways of showing ads. A single native-ad
 * request prints its fields through a listener. A paged feed adapter in a ListView loads two pages
 * and prints each ad's id. An adapter mixes ads into seven app rows and prints the resulting
 * order. Between steps, awaitRequests lets background requests reply; at the end, only feed and ad
 * requests are printed from the local server's log.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays an app with in.ubee native ads and ad feeds under Robolectric and prints what comes back.
 * Its own class, so its own JVM: the in.ubee SDK sets itself up once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class UbeeFeedExample {

  /** Waits for the SDK's requests, which run on background threads, and runs what they post. */
  static void awaitRequests() throws InterruptedException {
    // Same 2 s of wall time as Example.awaitRequests; idle() runs only tasks already due and never
    // advances the clock.
    for (int i = 0; i < 20; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** An app's native ad, ad feed in a ListView, and ads among its own rows (Ubee.init with keys). */
  @Test public void ubeeNativeAndFeed() throws InterruptedException {
    stubs.ubeeserver.UbeeServer server = stubs.ubeeserver.UbeeServer.start();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    in.ubee.api.UbeeOptions options = in.ubee.api.UbeeOptions.newInstance(activity);
    options.setAdsKey("example-ads-key", "example-ads-secret");
    in.ubee.api.Ubee.init(activity, options);

    System.out.println("== U15 in.ubee native ad (NativeAdManager.requestAd)");
    // null goes in as the second argument; the listener prints the ad's fields on success or the
    // error's name on failure.
    in.ubee.api.ads.nativeads.NativeAdManager.requestAd(activity, null,
      new in.ubee.api.ads.nativeads.NativeAdManager.RequestListener() {
        @Override public void onAdError(in.ubee.api.ads.AdError error) {
          System.out.println("  listener: error " + error.name());
        }

        @Override public void onAdReceived(in.ubee.api.ads.nativeads.NativeAdResponse ad) {
          System.out.println("  listener: " + ad.getTitle() + " / " + ad.getDescription() + " / " + ad.getCallToAction()
            + " / rating " + ad.getRating() + " / icon " + ad.getIconUrl());
        }
      });
    awaitRequests();

    System.out.println("== U16 in.ubee ad feed in a ListView (AdFeedListViewAdapter, 3 a page)");
    final in.ubee.api.ads.feed.AdFeedListViewAdapter feed = new in.ubee.api.ads.feed.AdFeedListViewAdapter(activity,
      in.ubee.api.ads.AdType.NATIVE_LARGE, in.ubee.android.R.layout.ub_feed_item, in.ubee.android.R.id.ub_feed_ad, 3);
    feed.setAdFeedListener(new in.ubee.api.ads.feed.AdFeedListener() {
      @Override public void onPageLoaded(int pageNumber, int itemsNumber) {
        System.out.println("  listener: page " + pageNumber + ", " + itemsNumber + " ads, " + feed.getCount() + " in all");
      }
    });
    android.widget.ListView list = new android.widget.ListView(activity);
    activity.setContentView(list);
    list.setAdapter(feed);
    // loadFeed(null) fetches the first page and loadNextPage the second; each is reported through
    // onPageLoaded, with feed.getCount() as the running total.
    feed.loadFeed(null);
    awaitRequests();
    feed.loadNextPage();
    awaitRequests();
    // Reads each entry's ad id, so every index below getCount() must hold loaded content.
    for (int i = 0; i < feed.getCount(); i++) {
      System.out.println("  ad " + i + ": " + feed.getContent(i).getData().getId());
    }

    System.out.println("== U17 in.ubee ads among an app's rows (AdvertisementAdapter, one every 3)");
    java.util.List<String> items = new java.util.ArrayList<String>();
    for (int i = 0; i < 7; i++) {
      items.add("row " + i);
    }
    // Wraps an ArrayAdapter of 7 rows with an ad layout and interval 3; the loop below treats a
    // null item as an ad.
    in.ubee.api.ads.AdvertisementAdapter rows = new in.ubee.api.ads.AdvertisementAdapter(activity,
      new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items),
      in.ubee.android.R.layout.ub_list_ad, 3);
    list = new android.widget.ListView(activity);
    activity.setContentView(list);
    list.setAdapter(rows);
    awaitRequests();
    StringBuilder shown = new StringBuilder();
    for (int i = 0; i < rows.getCount(); i++) {
      // The separator is added only when another item follows, so with 3 items it goes after
      // indices 0 and 1 and there is no trailing comma.
      shown.append(rows.getItem(i) == null ? "[ad]" : rows.getItem(i)).append(i + 1 < rows.getCount() ? ", " : "");
    }
    System.out.println("  rows: " + shown);
    for (String request : server.requests()) {
      if (request.contains("/ad_for") || request.contains("/feed")) {
        // Requests are cut to their first 160 characters; shorter ones print whole.
        System.out.println("  server got: " + request.substring(0, Math.min(request.length(), 160)));
      }
    }
    server.stop();
  }
}
