/*
 * Drives two real AdViews against the stubbed server, one that loads and one answered with no
 * fill, and checks the ordered calls that the recorded Unity listeners receive.
 */
package com.dradero.inlocomedia_unity_adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dradero.Recorder;

import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.MraidAdTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * D7's banner half (the interstitial half is in InterstitialAdTest): Unity's listener on an
 * in.ubee AdView hears the banner's events through BannerListener, an error as its text.
 */
public class BannerListenerTest extends MraidAdTestBase {

    @Test
    public void unityHearsTheBannersEvents() throws Exception {
        List<String> unity = new ArrayList<String>();
        AdView banner = new AdView(activity);
        banner.setType(AdType.DISPLAY_BANNER_SMALL);
        banner.setAdListener(new BannerListener(Recorder.of(AdViewListenerInterface.class, unity)));
        activity.setContentView(banner);
        banner.loadAd();
        // Waits until the ad has added its views; child 0 is then the WebView holding the
        // creative.
        await(() -> banner.getChildCount() > 1);
        WebView web = (WebView) banner.getChildAt(0);
        finishPage(web);
        // A touch followed by a navigation to an outside page is what produces
        // onAdLeftApplication.
        web.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.site.example/landing");

        // The 404 with this error code is what the listener reports as the text "No Fill".
        server.answer("/ads.sdk-vendor.example/api/v3/ad_for", 404, "{\"error\": \"advertisement.no_ad_available\"}");
        AdView empty = new AdView(activity);
        empty.setType(AdType.DISPLAY_BANNER_SMALL);
        empty.setAdListener(new BannerListener(Recorder.of(AdViewListenerInterface.class, unity)));
        empty.loadAd();
        // Three calls: ready and left-application from the first banner, then the error from the
        // second.
        await(() -> unity.size() == 3);
        // Each view's toString is swapped for a label so the expected text does not depend on
        // object identity.
        assertEquals("[onAdViewReady[banner], onAdLeftApplication[banner], onAdError[empty, No Fill]]",
                unity.toString().replace(banner.toString(), "banner").replace(empty.toString(), "empty"));
    }
}
