/*
 * Drives the broadcast path through AdReceiver. The test initializes geofencing, fires the expiry
 * alarm while the server returns 500, then fires the sleep alarm with a good reply, then sends
 * BOOT_COMPLETED. After each step it checks the number of fetches, the stored set and the alarms.
 * Each step settles and then reports a fix, because the fetch is tied to the device's location.
 * The GeofenceRun and its server belong to one test, and tearDown stops the server.
 */
package in.ubee.api.ads.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeInitializer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U21: the SDK's broadcasts reach their handlers through AdReceiver: the expiry and sleep alarms
 * and the device's boot each fetch the geofences again; a failed fetch leaves nothing stored and
 * sleeps for the server's time; after a boot the stored set is the server's, once.
 */
@RunWith(RobolectricTestRunner.class)
public class AdReceiverTest {

    /**
     * Actions of the expiry and sleep alarms as the SDK schedules them, matched against the
     * scheduled intents by GeofenceRun.alarm.
     */
    private static final String EXPIRY = "inlocomedia_qxbkneuicgkethkxenokxe";
    private static final String SLEEP = "inlocomedia_jkbxenxlcgxeukjkqjk";
    /**
     * Counts every geofence fetch, whatever its query.
     */
    private static final String FETCH = "POST " + GeofenceRun.ADS + "/geofences";

    private final GeofenceRun run = new GeofenceRun();

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void alarmsAndBootFetchTheGeofencesAgain() {
        UbeeInitializer.initialize(run.app, run.options, Ubee.Feature.GEOFENCING);
        run.settle();
        run.fix(40.0002, -75.0);
        assertEquals(1, run.requests(FETCH).size());

        // The set expires while the server fails: nothing stays stored, and the next fetch waits
        // for the server's sleep time (1800 s, from the answer before).
        run.server.answer(GeofenceRun.ADS + "/geofences", 500, "{\"error\": \"internal_error\"}");
        run.alarms().fireAlarm(run.alarm(EXPIRY));
        run.settle();
        run.fix(40.0002, -75.0);
        assertEquals(2, run.requests(FETCH).size());
        assertEquals(Collections.emptyList(), run.stored());
        // Alarm times are absolute wall-clock values, so the delay is now subtracted and compared
        // to 1800000 ms within 1000 ms.
        assertEquals(1800000, run.alarm(SLEEP).triggerAtTime - System.currentTimeMillis(), 1000);

        // The sleep alarm fetches again: the set is back.
        run.server.answer(GeofenceRun.ADS + "/geofences", 200, resource("geofences.json"));
        run.alarms().fireAlarm(run.alarm(SLEEP));
        run.settle();
        run.fix(40.0002, -75.0);
        assertEquals(3, run.requests(FETCH).size());
        assertEquals(Arrays.asList("store-12:1", "mall-3:1", "area-1:2"), run.stored());
        // After a successful fetch, the sleep alarm is no longer scheduled.
        assertNull(run.alarm(SLEEP));

        // After a boot the geofences are fetched and registered again, and stored once.
        run.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        run.settle();
        run.fix(40.0101, -75.0);
        assertEquals(4, run.requests(FETCH).size());
        // The same three entries as before, not doubled, after the boot fetch.
        assertEquals(Arrays.asList("store-12:1", "mall-3:1", "area-1:2"), run.stored());
        // The boot fetch schedules the expiry alarm again.
        assertNotNull(run.alarm(EXPIRY));
        // The fences registered again follow the device: entering store-12 reports a visit.
        run.move(40.0002, -75.0);
        assertTrue(run.requests("POST " + GeofenceRun.ADS + "/visit_geofences").get(3).contains("store-12"));
    }

    private static String resource(String name) {
        // Reads the same JSON file the server serves; the "\\A" delimiter makes Scanner return the
        // whole stream as one token.
        InputStream in = AdReceiverTest.class.getResourceAsStream("/stubs/ubeeserver/ads.sdk-vendor.example/api/v3/" + name);
        return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    }
}
