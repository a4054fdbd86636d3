/*
 * Drives the Unity bridge AGProxy against a VelnezaRun whose server records every request the SDK
 * sends. It checks that the proxy's calls start and stop the VelneZa SDK and pass caching and
 * showing through to it. Each test builds a fresh VelnezaRun in setUp and stops its server in
 * tearDown, but the proxy is one shared instance taken from AGProxy.instance(). The
 * showInterstitial helper runs the path that every display test relies on: initialize, cache, idle
 * until the matchAd answer is in, and show. It then builds the InterstitialActivity from the
 * started intent and finishes its page load.
 */
package com.velneza.sdk.unity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velneza.sdk.VelnezaRun;
import com.velneza.sdk.view.InterstitialActivity;
import com.velneza.sdk.view.VelneZa;
import com.velneza.sdk.view.VelneZaWebView;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AGProxyTest {
    private VelnezaRun run;
    private final AGProxy proxy = AGProxy.instance();

    @Before
    public void setUp() {
        run = new VelnezaRun();
    }

    @After
    public void tearDown() {
        // After runs even when an assertion failed, so each test's server is always stopped here.
        run.server.stop();
    }

    @Test
    public void initializeStartsTheSdkWithTheKeyAndDestroyStopsIt() {
        // setKey only stores the key; initialize then replaces it with its own argument, so getKey
        // goes from "other" to "pub-key".
        proxy.setKey("other");
        assertEquals("other", proxy.getKey());
        proxy.initialize("pub-key");
        // The SDK's start is checked only after run.idle(), because the assertions below expect
        // the queued start-up work to have completed by then.
        run.idle();
        // The test() string is also the failure message, so a failing run shows what the proxy
        // reported.
        assertTrue(proxy.test(), proxy.test().endsWith(" init true"));
        assertEquals("pub-key", proxy.getKey());
        assertTrue(VelneZa.checkWithCalled());
        assertEquals("pub-key", VelneZa.getInstance().getPublisherId());
        assertEquals(VelneZa.getSdkVersion(), proxy.getSDKVersion());
        assertEquals(VelneZa.getSdkVersion() + "_unity", proxy.getUnityPluginVersion());
        assertFalse(proxy.showIconView()); // no icon cached yet
        proxy.setLogOff();
        // setLogOff sets the "com.velneza" logger to Level.OFF. Loggers are JVM-wide, so the next
        // line sets it back to FINE for the tests that follow.
        assertEquals(Level.OFF, Logger.getLogger("com.velneza").getLevel());
        Logger.getLogger("com.velneza").setLevel(Level.FINE);

        // destroy undoes initialize: the SDK no longer counts as set up, and no interstitial is
        // ready.
        proxy.destroy();
        assertFalse(VelneZa.checkWithCalled());
        assertFalse(proxy.isInterstitialReady());
    }

    @Test
    public void withoutAKeyTheSdkStaysOff() {
        // Both a null key and an empty key are tried, and neither may start the SDK, so the cache
        // and show calls have nothing to act on.
        for (String key : new String[] {null, ""}) {
            proxy.initialize(key);
            proxy.cacheInterstitial("no-key");
            run.idle();
            assertFalse(VelneZa.checkWithCalled());
            assertFalse(proxy.isInterstitialReady("no-key"));
            assertFalse(proxy.showInterstitial("no-key"));
        }
        // No matchAd request carried the placement, so the cache calls made without a key never
        // reached the server.
        assertTrue(run.requests("matchAd", "sub_id=no-key").isEmpty());
    }

    /** Caches and shows the server's interstitial; returns its screen with the page loaded. */
    private ActivityController<InterstitialActivity> showInterstitial(String placement) {
        proxy.initialize("pub-key");
        proxy.cacheInterstitial(placement);
        run.idle();
        // The first matchAd request for the placement is the one cacheInterstitial sent. Its query
        // must name the interstitial type, the placement as sub_id and the key passed to
        // initialize.
        String match = run.requests("matchAd", "sub_id=" + placement).get(0);
        assertTrue(match, match.contains("ad_type=interstitial") && match.contains("sub_id=" + placement)
                && match.contains("publisher_velneza_uuid=pub-key"));
        assertTrue(proxy.isInterstitialReady(placement));
        assertTrue(proxy.showInterstitial(placement));
        // The ad screen is started for a result, so the request code is checked. The same intent
        // then builds the activity, as the system would.
        ShadowActivity.IntentForResult started = shadowOf(run.activity).getNextStartedActivityForResult();
        assertEquals(InterstitialActivity.ACTIVITY_REQUEST_CODE, started.requestCode);
        Intent intent = started.intent;
        // setup() takes the activity through create, start and resume, so its layout and WebView
        // exist when the next line looks them up.
        ActivityController<InterstitialActivity> screen = Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
        WebView web = webView(screen.get());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Stand-in ad"));
        // The page load is finished by calling onPageFinished by hand, after which the ad must
        // receive a javascript mraid.ready call.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:mraid.ready("));
        return screen;
    }

    /**
     * Finds the ad's WebView by its place in the layout: the content view's first child is the
     * screen's root, and the root's first child is the VelneZaWebView. Changing the order of the
     * activity's layout breaks this lookup.
     */
    static WebView webView(InterstitialActivity screen) {
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return ((VelneZaWebView) root.getChildAt(0)).getWebView();
    }

    @Test
    public void theInterstitialIsCachedShownAndClosedByTheAd() {
        InterstitialActivity screen = showInterstitial("level-1").get();
        WebView web = webView(screen);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://close");
        assertTrue(screen.isFinishing());
        assertEquals(InterstitialActivity.RESULT_CLOSED, shadowOf(screen).getResultCode());
    }

    @Test
    public void anInterstitialLeftForAWhileStillShowsItsAdAndIsReleasedWhenItGoes() {
        ActivityController<InterstitialActivity> screen = showInterstitial("level-3");
        WebView web = webView(screen.get());
        // A full leave-and-return cycle must keep the WebView; it is destroyed only when the
        // activity itself is destroyed.
        screen.pause().stop().restart().start().resume();
        assertFalse(shadowOf(web).wasDestroyCalled());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void aShowCalledOnUnitysOwnThreadReturnsTheResultOfThatShow() throws Exception {
        proxy.initialize("pub-key");
        proxy.cacheInterstitial("level-4");
        run.idle();
        // A one-element array lets the anonymous thread hand its result back to the test.
        final boolean[] shown = {false};
        Thread unity = new Thread() {
            @Override
            public void run() {
                shown[0] = proxy.showInterstitial("level-4");
            }
        };
        unity.start();
        // The show may wait on work posted to the main looper, so this loop keeps that looper
        // running in 10 ms steps until the show thread ends. A plain join would block the very
        // looper the show could be waiting for.
        while (unity.isAlive()) {
            run.idle();
            unity.join(10);
        }
        assertTrue(shown[0]);
    }

    @Test
    public void aClickOpensTheStorePageThatTheOfferRedirectLeadsTo() throws Exception {
        InterstitialActivity screen = showInterstitial("level-2").get();
        // Showing the ad starts its offer redirect, which reports the outcome. The first report
        // must carry the offer's rguid and the success status.
        List<String> reports = run.awaitRequests("reportRedirectStatus");
        assertTrue(reports.toString(), reports.get(0).contains("rguid=rguid-0001")
                && reports.get(0).contains("sdk_redirect_status=REDIRECT_URL_SUCCESS"));

        WebView web = webView(screen);
        String link = run.server.adServerUrl() + "/click?offer_id=o1&store_id=com.example.advertised";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(InterstitialActivity.RESULT_CLICKED, shadowOf(screen).getResultCode());
        assertEquals("market://details?id=com.example.advertised", shadowOf(screen).getNextStartedActivity().getDataString());
        List<String> clicks = run.requests("click");
        // The last click request is the SDK's report of this click. It must carry is_redirect=0
        // and the redirect status gathered earlier.
        String report = clicks.get(clicks.size() - 1);
        assertTrue(clicks.toString(), report.contains("&is_redirect=0") && report.contains("&sdk_redirect_status=REDIRECT_URL_SUCCESS"));
    }
}
