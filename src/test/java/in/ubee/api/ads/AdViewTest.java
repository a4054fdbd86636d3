/*
 * Exercises the banner AdView against UbeeServer, inherited from UbeeAdTestBase. Each test builds
 * a view and lets it send its request off the main thread. It then plays the WebView's part by
 * calling the shadow client's onPageFinished, so the view can report ready. Listener callbacks
 * append to the shared events list, and adRequests counts only the ad_for POSTs in the server log,
 * so assertions cover both what the app heard and what the server received. The 30 s intervals are
 * covered by advancing the main looper's clock with idle.
 */
package in.ubee.api.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import in.ubee.android.R;
import in.ubee.api.ads.views.AdWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * U12: the banner AdView against the server stand-in; then its rules: the request validator, auto
 * refresh only while shown, the 30 s guard on a new request, server errors as AdError.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest extends UbeeAdTestBase {

    /**
     * Path of the ad request, matched against the server's "METHOD path" log lines.
     */
    private static final String AD_FOR = "/ads.sdk-vendor.example/api/v3/ad_for";

    /**
     * Callbacks in arrival order, as "ready" or "error NAME"; JUnit makes a new instance per test,
     * so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * The web view returned by the previous webView call; skipping it makes a refresh wait for the
     * new page instead of returning the old one again.
     */
    private AdWebView lastWebView;

    /**
     * The type may be null, as the validator test needs; the view is not attached to a window
     * here, so callers attach it themselves.
     */
    private AdView banner(AdType type) {
        AdView adView = new AdView(activity);
        adView.setType(type);
        adView.setAdListener(new AdViewListener() {
            @Override
            public void onAdViewReady(AdView ad) {
                events.add("ready");
            }

            @Override
            public void onAdError(AdView ad, AdError error) {
                events.add("error " + error.name());
            }
        });
        return adView;
    }

    /**
     * Impression GETs and other requests are not counted, so one load plus its impression counts
     * as 1.
     */
    private int adRequests() {
        int count = 0;
        for (String request : server.requests()) {
            // The "POST " prefix keeps a GET to the same path from being counted.
            count += request.startsWith("POST " + AD_FOR) ? 1 : 0;
        }
        return count;
    }

    /** Waits for the ad's web view and finishes its page, as the WebView would. */
    private AdWebView finishPage(AdView adView) throws Exception {
        AdWebView web = webView(adView);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // Runs what onPageFinished posted, so the ready callback has fired before the caller
        // asserts.
        idle(0);
        return web;
    }

    /**
     * Polls through await until the view has an AdWebView child, other than the last one returned,
     * that has been given HTML through loadDataWithBaseURL; if several qualify, the last in child
     * order wins.
     */
    private AdWebView webView(final AdView adView) throws Exception {
        // A one-element array lets the anonymous Callable hand back what it found, since captured
        // locals must be effectively final.
        final AdWebView[] web = new AdWebView[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < adView.getChildCount(); i++) {
                    View child = adView.getChildAt(i);
                    if (child instanceof AdWebView && child != lastWebView
                            && shadowOf((WebView) child).getLastLoadDataWithBaseURL() != null) {
                        web[0] = (AdWebView) child;
                    }
                }
                return web[0] != null;
            }
        });
        // Remembered so the next call waits for a different web view.
        lastWebView = web[0];
        return web[0];
    }

    @Test
    public void aBannerInALayoutLoadsOnAttachAndIsReady() throws Exception {
        // Attributes only: "display_small" must parse to DISPLAY_BANNER_SMALL and "45" to the
        // refresh interval, and ubLoadOnAttach starts the load without any loadAd call.
        AdView adView = new AdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ubAdType, "display_small")
                .addAttribute(R.attr.ubLoadOnAttach, "true")
                .addAttribute(R.attr.ubAutoRefreshInterval, "45").build());
        assertEquals(AdType.DISPLAY_BANNER_SMALL, adView.getType());
        assertEquals(45, adView.getAutoRefreshInterval());
        adView.setAdListener(new AdViewListener() {
            @Override
            public void onAdViewReady(AdView ad) {
                events.add("ready");
            }
        });
        activity.setContentView(adView);
        // Gives the looper 50 ms of clock after attaching, so the load that attaching starts can
        // be posted.
        idle(50);

        AdWebView web = finishPage(adView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Stand-in banner"));
        assertEquals("[ready]", events.toString());
        assertTrue(adView.isLoaded());
        assertEquals(1, adRequests());
        for (String request : server.requests()) {
            if (request.startsWith("POST " + AD_FOR)) {
                // Each ad request must carry the app key set in UbeeAdTestBase in its query, and
                // the type and a device object in its JSON body.
                assertTrue(request, request.startsWith("POST " + AD_FOR + "?app_id=ads-key ")
                        && request.contains("\"type\":\"display_small\"") && request.contains("\"device\""));
            }
        }
        // The impression for banner-1 is sent after ready on another thread, so it is awaited
        // rather than asserted at once.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests().contains("GET /ads.sdk-vendor.example/api/v3/impressions/banner-1");
            }
        });
    }

    @Test
    public void theValidatorRefusesAViewWithoutAFittingDisplayOrNativeType() {
        // None of these types suits a banner: each loadAd reports REQUEST_INVALID and sends
        // nothing, even though the views are never attached.
        for (AdType type : new AdType[] {null, AdType.NOTIFICATION, AdType.DISPLAY_BANNER_TABLET}) {
            banner(type).loadAd();
        }
        assertEquals("[error REQUEST_INVALID, error REQUEST_INVALID, error REQUEST_INVALID]", events.toString());
        assertEquals(0, adRequests());
    }

    @Test
    public void autoRefreshRunsWhileShownAndPausesWhileHidden() throws Exception {
        AdView adView = banner(AdType.SMART_BANNER);
        // With a 30 s interval, the first load plus one refresh after 30 s of looper time make two
        // requests.
        adView.setAutoRefreshInterval(30);
        activity.setContentView(adView);
        adView.loadAd();
        finishPage(adView);
        idle(30000);
        finishPage(adView);
        assertEquals("[ready, ready]", events.toString());
        assertEquals(2, adRequests());

        adView.setVisibility(View.GONE);
        // Sixty seconds while GONE would be two refreshes if the timer kept running.
        idle(60000);
        // A real sleep lets a request thread that was started reach the server before counting, so
        // a stray refresh would show up.
        Thread.sleep(200);
        assertEquals(2, adRequests());

        adView.setVisibility(View.VISIBLE);
        idle(30000);
        finishPage(adView);
        assertEquals(3, adRequests());
    }

    @Test
    public void aNewRequestWaitsThirtySecondsAfterTheLastOne() throws Exception {
        AdView adView = banner(AdType.DISPLAY_BANNER_SMALL);
        // Keeps the refresh timer from adding requests, so only explicit loadAd calls count.
        adView.setAutoRefreshDisabled();
        activity.setContentView(adView);
        adView.loadAd();
        finishPage(adView);
        // Both this call, right after the first load, and the one at 29 s are dropped without a
        // request or a callback, since events ends with only two entries.
        adView.loadAd();
        idle(29000);
        adView.loadAd();
        Thread.sleep(200);
        assertEquals(1, adRequests());

        // 29 s + 1 s reaches the 30 s guard, so this loadAd goes out.
        idle(1000);
        adView.loadAd();
        finishPage(adView);
        assertEquals(2, adRequests());
        assertEquals("[ready, ready]", events.toString());
    }

    @Test
    public void serverAndPageErrorsReachTheListenerAsAdErrors() throws Exception {
        AdView adView = banner(AdType.DISPLAY_BANNER_SMALL);
        // The expected mapping: 404 no_ad_available gives NO_FILL, 400 invalid_style_type gives
        // REQUEST_INVALID, and 500 gives INTERNAL_ERROR.
        String[][] answers = {
                {"404", "{\"error\": \"advertisement.no_ad_available\"}"},
                {"400", "{\"error\": \"advertisement.invalid_style_type\"}"},
                {"500", "{\"error\": \"internal_error\"}"}};
        for (int i = 0; i < answers.length; i++) {
            // The number of events expected after the i-th answer, made final for the Callable.
            final int errors = i + 1;
            server.answer(AD_FOR, Integer.parseInt(answers[i][0]), answers[i][1]);
            adView.loadAd();
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.size() == errors;
                }
            });
            // Steps past the 30 s guard, so the next loadAd is not dropped.
            idle(30000);
        }
        assertEquals("[error NO_FILL, error REQUEST_INVALID, error INTERNAL_ERROR]", events.toString());

        server.answer(AD_FOR, 200, "{\"id\": \"slow\", \"content\": \"<p>slow</p>\"}");
        adView.loadAd();
        AdWebView web = webView(adView);
        // Instead of finishing the page, the client reports a load error whose description is
        // "timeout"; it must reach the listener as the fourth event, TIMEOUT.
        shadowOf(web).getWebViewClient().onReceivedError(web, -8, "timeout", null);
        idle(0);
        assertEquals("error TIMEOUT", events.get(3));
    }
}
