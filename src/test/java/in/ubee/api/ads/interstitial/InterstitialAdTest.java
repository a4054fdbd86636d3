/*
 * Runs InterstitialAd through load, show and close while the adapter's InterstitialListener
 * records every callback as text. The helpers build an ad wired to that recorder, normalize the
 * recorded text, and wait for the ad's page before firing onPageFinished by hand, because
 * Robolectric's WebView never finishes a page itself. The tests check the callback order, the
 * error that show gives before a load and after a close, and that a second load sent while one is
 * pending makes no request, while a failed load can be retried.
 */
package in.ubee.api.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dradero.Recorder;
import com.dradero.inlocomedia_unity_adapter.InterstitialListener;
import com.dradero.inlocomedia_unity_adapter.InterstitialListenerInterface;

import in.ubee.api.ads.UbeeAdTestBase;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.mraid.MraidWebView;
import in.ubee.api.ads.views.AdWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * U13 and D7's interstitial half: an InterstitialAd whose events reach Unity through the
 * adapter's InterstitialListener; then its rules: no show before a load, none after the ad was
 * shown.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends UbeeAdTestBase {

    /**
     * Each callback the listener received, as text in call order; assertions compare the whole
     * history, so both order and count matter.
     */
    private final List<String> unity = new ArrayList<String>();

    private InterstitialAd interstitial() {
        InterstitialAd ad = new InterstitialAd(activity);
        // Recorder.of builds an InterstitialListenerInterface that appends each call to unity;
        // wrapping it in InterstitialListener makes the assertions see only what the adapter
        // forwards.
        ad.setInterstitialAdListener(new InterstitialListener(Recorder.of(InterstitialListenerInterface.class, unity)));
        return ad;
    }

    private String unityGot(InterstitialAd ad) {
        // Every recorded call contains the ad's toString, so it is replaced with "ad" to keep the
        // expected strings fixed: "onAdReady[<ad text>]" becomes "onAdReady[ad]".
        return unity.toString().replace(ad.toString(), "ad");
    }

    /** Waits for the request (other threads) and the ad's page, then finishes the page as a WebView would. */
    private AdWebView finishPage(InterstitialAd ad) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, because the ad request runs
        // on another thread while idle only drains the main looper.
        for (int i = 0; i < 500; i++) {
            idle(0);
            InterstitialAdView view = ad.getInterstitialAdView();
            for (int c = 0; view != null && c < view.getChildCount(); c++) {
                View child = view.getChildAt(c);
                // Only an AdWebView that has already been given its HTML counts; before the
                // response arrives the child exists without data.
                if (child instanceof AdWebView && shadowOf((WebView) child).getLastLoadDataWithBaseURL() != null) {
                    // Fires the page-finished callback by hand, as a real WebView would once its
                    // data loads.
                    shadowOf((WebView) child).getWebViewClient().onPageFinished((WebView) child, "about:blank");
                    idle(0);
                    return (AdWebView) child;
                }
            }
            Thread.sleep(10);
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail("no ad page");
        return null;
    }

    @Test
    public void anInterstitialLoadsShowsAndClosesAndUnityHearsEachStep() throws Exception {
        InterstitialAd ad = interstitial();
        ad.loadAd();
        AdWebView web = finishPage(ad);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(web instanceof MraidWebView && page.contains("window.mraidbridge") && page.contains("Stand-in interstitial"));
        // The ad request must ask for the display_full_screen type.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("\"type\":\"display_full_screen\"")));
        assertTrue(ad.isLoaded());
        assertEquals("[onAdReady[ad]]", unityGot(ad));

        ad.show();
        // show starts an activity rather than adding a view, so AdActivity is built from that
        // intent to put the ad on screen.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AdActivity screen = Robolectric.buildActivity(AdActivity.class, shown).setup().get();
        assertTrue(web.isShown());
        assertEquals("[onAdReady[ad], onAdOpened[ad]]", unityGot(ad));

        ArrayList<View> close = new ArrayList<View>();
        // The close button is found by its content description "Close".
        screen.findViewById(android.R.id.content).findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("[onAdReady[ad], onAdOpened[ad], onAdClosed[ad]]", unityGot(ad));

        // A finished interstitial is not shown again.
        ad.show();
        // A second show starts no activity and reports Request Invalid instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("[onAdReady[ad], onAdOpened[ad], onAdClosed[ad], onAdError[ad, Request Invalid]]", unityGot(ad));
    }

    @Test
    public void anInterstitialIsNotShownBeforeItHasLoaded() {
        InterstitialAd ad = interstitial();
        // With no load, show starts nothing and reports Request Invalid.
        ad.show();
        assertFalse(ad.isLoaded());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("[onAdError[ad, Request Invalid]]", unityGot(ad));
    }

    @Test
    public void aLoadWhileLoadingSendsNoRequestAndAFailedLoadMayBeRetried() throws Exception {
        String adFor = "/ads.sdk-vendor.example/api/v3/ad_for";
        // A 404 carrying advertisement.no_ad_available makes the load fail with No Fill.
        server.answer(adFor, 404, "{\"error\": \"advertisement.no_ad_available\"}");
        InterstitialAd ad = interstitial();
        ad.loadAd();
        // The second load comes while the first is still in flight.
        ad.loadAd();
        // Waits for the first callback, then sleeps 200 ms and idles again so that a late callback
        // from the duplicate load would still show up in the history.
        for (int i = 0; i < 500 && unity.size() < 1; i++) {
            idle(0);
            Thread.sleep(10);
        }
        Thread.sleep(200);
        idle(0);
        assertEquals("[onAdError[ad, No Fill]]", unityGot(ad));
        // Exactly one POST reached ad_for, so the duplicate load sent nothing.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST " + adFor)).count());

        // The new answer replaces the 404, and loading again reaches onAdReady, so a failed load
        // does not leave the ad stuck.
        server.answer(adFor, 200, "{\"id\": \"retry\", \"content\": \"<p>retry</p>\"}");
        ad.loadAd();
        finishPage(ad);
        assertEquals("[onAdError[ad, No Fill], onAdReady[ad]]", unityGot(ad));
    }
}
