/*
 * Checks that Ubee.init with stored keys turns on every feature and leads on to geofencing.
 * GeofenceRun provides the context, the options, the test server and the helpers settle, fix and
 * requests; features are checked after settle, and a location fix then has to produce exactly one
 * geofence POST carrying that fix's latitude.
 */
package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.ubee.api.ads.geofencing.GeofenceRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U1: Ubee.init with keys starts every feature, through to geofencing, which fetches the geofences
 * around the device's first fix.
 */
@RunWith(RobolectricTestRunner.class)
public class UbeeInitTest {

    private final GeofenceRun run = new GeofenceRun();

    @After
    public void tearDown() {
        // Stops the server GeofenceRun started, so the next test class can start its own.
        run.server.stop();
    }

    @Test
    public void withKeysEveryFeatureStartsThroughGeofencing() {
        Ubee.init(run.app, run.options);
        run.settle();
        for (Ubee.Feature feature : Ubee.Feature.values()) {
            assertTrue(feature.name(), feature.isActive() && feature.isHandled());
        }
        run.fix(40.0002, -75.0);
        // The request is matched on its start, through the latitude 40.0002 in the JSON body; the
        // count of 1 shows one fix leads to a single fetch.
        assertEquals(1, run.requests("POST " + GeofenceRun.ADS + "/geofences?app_id=ads-key {\"lat\":40.0002,").size());
    }
}
