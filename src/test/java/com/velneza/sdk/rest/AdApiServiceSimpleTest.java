/*
 * Checks the ad API client against the stub server: a match delivers the response headers the SDK
 * reads, parsed to typed values; a no-match status becomes RESPONSE_NO_MATCH_ERROR; and a task
 * destroyed before its answer is delivered calls nobody.
 */
package com.velneza.sdk.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velneza.sdk.VelnezaRun;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.view.VelneZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdApiServiceSimpleTest {
    private VelnezaRun run;
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() {
        run = new VelnezaRun();
        VelneZa.with(run.activity, "pub-key");
    }

    @After
    public void tearDown() {
        run.server.stop();
    }

    private void match() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ad_type", "video");
        new AdApiServiceSimple().matchAd(params, new AdApiServiceSimple.MatchAdListener() {
            @Override
            public void onResponse(byte[] data, Map<String, Object> headerParams) {
                // Records the header map on success or the ErrorCode on failure, so results holds
                // one entry per match in call order.
                results.add(headerParams);
            }

            @Override
            public void onFailure(ErrorCode errorCode) {
                results.add(errorCode);
            }
        });
        // Runs the main looper so the listener is called before the asserts.
        run.idle();
    }

    @Test
    public void aMatchKeepsTheHeadersTheSdkReadsAndANoMatchStatusIsANoMatchError() {
        match();
        Map<?, ?> headers = (Map<?, ?>) results.get(0);
        assertEquals("60000;600000;3600000", headers.get("NoMatchRequestPlan"));
        // Numeric headers arrive as Integers, not strings.
        assertEquals(50, headers.get("RewardedVideoCurrencyAmount"));
        assertEquals("coins", headers.get("RewardedVideoCurrencyName"));
        assertEquals("Day", headers.get("VideoPlayTimeframeType"));
        assertEquals(10, headers.get("VideoPlayTimeframeLimit"));
        // Headers the SDK does not read are dropped.
        assertFalse(headers.containsKey("Content-Type"));

        // The second match gets a no-match status and lands at index 1.
        run.server.setNoMatch(true);
        match();
        assertEquals(ErrorCode.RESPONSE_NO_MATCH_ERROR, results.get(1));
    }

    @Test
    public void aRequestDestroyedBeforeItsAnswerIsDeliveredTellsNoOne() {
        AdApiAsyncTask task = new AdApiAsyncTask();
        task.setListener(new AdApiAsyncTask.Listener() {
            @Override
            public void onResponseReceived(int httpStatusCode, byte[] data, ErrorCode errorCode, Map<String, List<String>> responseHeaders) {
                results.add(httpStatusCode);
            }
        });
        task.execute(run.server.adServerUrl() + "/matchAd?ad_type=banner");
        // Destroyed before idle() lets the answer be delivered.
        task.destroy();
        run.idle();
        // No listener call at all, not even with an error.
        assertTrue(results.isEmpty());
    }
}
