/*
 * Checks that AdManager's cache refresh retries a placement whose load failed, but leaves alone
 * one that the server answered with a no-match. Both placements are cached once. The refresh task
 * is then read by reflection and run by hand instead of waiting for its timer, and the matchAd
 * requests are counted per placement.
 */
package com.velneza.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.velneza.sdk.VelnezaRun;
import com.velneza.sdk.view.VelneZa;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerNoMatchTest {
    private VelnezaRun run;

    @Before
    public void setUp() {
        run = new VelnezaRun();
        VelneZa.with(run.activity, "pub-key");
    }

    @After
    public void tearDown() {
        run.server.stop();
    }

    /** Runs the cache refresh that AdManager's timer runs every 30 seconds. */
    private void refreshTick() throws Exception {
        // The task is a static field read by reflection, so renaming it in AdManager breaks this
        // helper. run() executes it on the test thread, and run.idle() lets the work it queued
        // finish.
        Field task = AdManager.class.getDeclaredField("checkCacheTimerTaskAsync");
        task.setAccessible(true);
        ((TimerTask) task.get(null)).run();
        run.idle();
    }

    private int matches(String placement) {
        int n = 0;
        for (String request : run.server.requests()) {
            // Counts only GET matchAd requests whose sub_id is exactly the placement. The optional
            // (&.*)? group lets other parameters follow, while a longer name such as "held2" still
            // does not match "held".
            n += request.matches("GET /ad/\\w+/matchAd\\?.*sub_id=" + placement + "(&.*)?") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aNoMatchHoldsTheUnitBackWhileOtherFailuresAreRetriedAtOnce() throws Exception {
        run.server.setNoMatch(true);
        VelneZa.cacheInterstitial("held");
        run.idle();
        // matchAd on a wrong path answers 404, a failure that is not a no-match
        PreferenceManager.getDefaultSharedPreferences(run.activity).edit()
                .putString("ad_server", run.server.adServerUrl().replace("/api", "/wrong")).commit();
        VelneZa.cacheInterstitial("retried");
        run.idle();
        // Each placement has been asked for once before any refresh.
        assertEquals(1, matches("held"));
        assertEquals(1, matches("retried"));

        refreshTick();
        // After one refresh the no-match placement stays at one request, while the failed one is
        // asked again, making two.
        assertEquals(1, matches("held"));
        assertEquals(2, matches("retried"));
    }
}
