/*
 * Checks InterstitialView's redirect run for two offers. One tracking link is on the ad server and
 * leads to a store; the other goes to a local socket that never answers. Two matchAd headers set a
 * 300 ms limit on following a link and turn off reports of successful redirects. As a result only
 * the stalled offer is reported, and it is reported as failed.
 */
package com.velneza.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velneza.sdk.VelnezaRun;
import com.velneza.sdk.utils.OfferData;
import com.velneza.sdk.utils.OfferRedirectData;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferRedirectTest {
    private final VelnezaRun run = new VelnezaRun();

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void theMatchHeadersBoundATrackingLinksTimeAndSilenceSuccessReports() throws Exception {
        run.server.addMatchHeader("TrackingLinkMaxWait: 300");
        run.server.addMatchHeader("SendSuccessRedirectStatusFlag: 0");
        VelneZa.with(run.activity, "pub-key");
        VelneZa.cacheInterstitial();
        run.idle();

        // Port 0 picks any free port. The socket's backlog of 1 is enough for the single
        // connection the redirect makes.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")); // accepts, never answers
        Map<String, OfferRedirectData> redirects = new HashMap<String, OfferRedirectData>();
        redirects.put("o1", new OfferRedirectData("o1", "com.example.advertised",
                run.server.adServerUrl() + "/click?offer_id=o1&store_id=com.example.advertised"));
        redirects.put("o2", new OfferRedirectData("o2", "com.example.slow", "http://127.0.0.1:" + silent.getLocalPort() + "/track?o=2"));
        Map<String, OfferData> offers = new HashMap<String, OfferData>();
        offers.put("o1", new OfferData("o1", "adv1", "payout1", "rguid-0001"));
        offers.put("o2", new OfferData("o2", "adv2", "payout2", "rguid-0002"));
        InterstitialView view = new InterstitialView(run.activity);
        view.setmOfferRedirectDataMap(redirects);
        view.setmOfferDataMap(offers);
        // startRedirectUrl follows every redirect in the map set just before it.
        view.startRedirectUrl();

        List<String> reports = run.awaitRequests("reportRedirectStatus");
        // A further 200 ms and another idle give a late success report for o1 time to appear in
        // the count below.
        Thread.sleep(200);
        run.idle();
        assertEquals(1, run.requests("reportRedirectStatus").size());
        assertTrue(reports.get(0), reports.get(0).contains("offer_id=o2") && reports.get(0).contains("sdk_redirect_status=REDIRECT_URL_FAILED"));
        // o1 was followed to the end and marked a success, yet no report went out for it because
        // the success flag header was 0.
        assertTrue(redirects.get("o1").isSuccess());
        silent.close();
    }
}
