/*
 * Fetches an offer ad from the test server, then asks Ubee for the retails nearest that ad and
 * checks both the answer and the exact request path. A banner ad then goes through the same call
 * and must fail. Every ad and every listener answer is appended to one shared list, so an index in
 * that list marks a step: 0 the offer ad, 1 its retails, 2 the banner ad, 3 the failure. await
 * polls until the list reaches a given size, which keeps the asynchronous steps in order.
 */
package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdObjectRequestTask;
import in.ubee.api.ads.core.InterstitialHolder;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdData;
import in.ubee.models.Retail;
import in.ubee.private_.AdConverter;
import in.ubee.private_.AdRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ubeeserver.UbeeServer;

/**
 * U4: the nearest retails of an offer ad, the offer fetched from the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NearestRetailsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the ad callbacks and the retail listener; the order of entries follows the order
     * of the awaited steps.
     */
    private final List<Object> results = new ArrayList<Object>();

    /**
     * Waits at most 500 rounds of 10 ms (about five seconds), draining the main looper each round
     * so callbacks posted there can run, then asserts the exact count.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }

    private void fetch(AdType type) {
        InterstitialHolder.submit(new AdObjectRequestTask(app, new AdRequestParams(type, new AdRequest(), 7)) {
            @Override
            public void onAdReady(AdData ad) {
                // Converts the delivered AdData to the public Ad type that
                // requestNearestRetailsByOffer takes.
                results.add(AdConverter.toAd(ad, null));
            }

            @Override
            public void onAdError(AdError error) {
                fail(error.name());
            }
        });
    }

    private void nearestRetails(Ad ad) {
        // The arguments -23.57, -46.64 and 1 show up as lat, lng and limit in the query the test
        // asserts further down.
        Ubee.requestNearestRetailsByOffer(app, ad, -23.57, -46.64, 1, new RetailsRequestListener() {
            @Override
            public void onRequestFinished(List<Retail> retails) {
                results.add(retails);
            }

            @Override
            public void onRequestFailed(UbeeAPIException e) {
                // Failures go into the same list as results, so the test can check their class by
                // position.
                results.add(e);
            }
        });
    }

    @Test
    public void theNearestRetailsOfAnOfferComeFromItsOwnUrl() throws Exception {
        UbeeServer server = UbeeServer.start();
        try {
            UbeeOptions options = UbeeOptions.newInstance(app);
            options.setAdsKey("ads-key", "ads-secret");
            Ubee.init(app, options);
            fetch(AdType.NATIVE_OFFER);
            await(1);
            // Index 0 holds the offer ad once await(1) has returned.
            nearestRetails((Ad) results.get(0));
            await(2);
            List<?> retails = (List<?>) results.get(1);
            assertEquals(1, retails.size());
            assertEquals("Park Plaza", ((Retail) retails.get(0)).getName());
            // The server's request log is the assert message, so a failure prints every request
            // actually sent.
            assertTrue(server.requests().toString(), server.requests().toString().contains(
                    "GET /ads.sdk-vendor.example/api/v3/offers/7/retails?lat=-23.57&lng=-46.64&limit=1"));

            fetch(AdType.DISPLAY_BANNER_SMALL);
            await(3);
            nearestRetails((Ad) results.get(2));
            await(4);
            // A banner ad is not an offer, so the nearest-retails request fails with
            // AdvertisementRequestException rather than returning a list.
            assertEquals(AdvertisementRequestException.class, results.get(3).getClass());
        } finally {
            server.stop();
        }
    }
}
