/*
 * Requests a native ad through NativeAdManager, with no view, and checks what its listener
 * receives. The request helper records whichever callback arrives, error or response, and waits by
 * idling the main looper where callbacks are delivered, so each test sees exactly one answer per
 * request. The tests check the parsed fields, the request body, that an impression is sent once
 * however often it is registered, and how 404 and 500 answers map to AdError values.
 */
package in.ubee.api.ads.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.ubee.api.ads.UbeeAdTestBase;
import in.ubee.api.ads.AdError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U15: a native ad requested through NativeAdManager from the server stand-in, without a view.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest extends UbeeAdTestBase {

    private static final String AD_FOR = "/ads.sdk-vendor.example/api/v3/ad_for";

    /**
     * Callbacks from the current request, an AdError or a NativeAdResponse; request clears it
     * first so each call sees only its own answer.
     */
    private final List<Object> told = new ArrayList<Object>();

    private Object request() throws InterruptedException {
        told.clear();
        NativeAdManager.requestAd(activity, null, new NativeAdManager.RequestListener() {
            @Override
            public void onAdError(AdError error) {
                told.add(error);
            }

            @Override
            public void onAdReceived(NativeAdResponse response) {
                told.add(response);
            }
        });
        // Polls up to 500 times at 10 ms, about five seconds; no answer, or more than one, fails
        // the test.
        for (int i = 0; i < 500 && told.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (told.size() != 1) {
            fail("told " + told);
        }
        return told.get(0);
    }

    @Test
    public void aNativeAdArrivesWithItsPartsAndRegistersItsImpressionOnce() throws Exception {
        NativeAdResponse ad = (NativeAdResponse) request();
        // The fields are joined with "|" so a single assertion shows every one of them at once.
        assertEquals("Fresh bread daily|Warm loaves every morning at the corner bakery|Visit us|New|4.2",
                ad.getTitle() + "|" + ad.getDescription() + "|" + ad.getCallToAction() + "|"
                        + ad.getHighlightText() + "|" + ad.getRating());
        assertEquals("https://ads.sdk-vendor.example/api/v3/images/icon", ad.getIconUrl());
        assertEquals("https://ads.sdk-vendor.example/api/v3/images/main", ad.getMainImageUrl());
        String sent = server.requests().get(server.requests().size() - 1);
        // The last request is the ad fetch: a POST with the app_id query whose body starts with
        // the native_large_list type.
        assertTrue(sent, sent.startsWith("POST " + AD_FOR + "?app_id=ads-key {\"type\":\"native_large_list\""));

        // Registering twice must still send a single impression.
        ad.registerImpression(activity);
        ad.registerImpression(activity);
        String impression = "GET /ads.sdk-vendor.example/api/v3/impressions/native-1";
        // Waits for the first impression GET, then 100 ms more so that a late second one would be
        // caught; equal first and last indexes mean it was sent once.
        for (int i = 0; i < 500 && !server.requests().contains(impression); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        assertEquals(1, server.requests().lastIndexOf(impression) - server.requests().indexOf(impression) + 1);
    }

    @Test
    public void noAdAndServerErrorsReachTheListener() throws Exception {
        // Each answer replaces the one before for that path: 404 with no_ad_available gives
        // NO_FILL, 500 with internal_error gives INTERNAL_ERROR.
        server.answer(AD_FOR, 404, "{\"error\": \"advertisement.no_ad_available\"}");
        assertEquals(AdError.NO_FILL, request());
        server.answer(AD_FOR, 500, "{\"error\": \"internal_error\"}");
        assertEquals(AdError.INTERNAL_ERROR, request());
    }
}
