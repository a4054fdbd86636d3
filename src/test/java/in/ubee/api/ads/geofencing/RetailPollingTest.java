/*
 * Checks that a geofence tied to a retail id, with no inside rate, makes the SDK schedule its next
 * geofence poll at the fence's outside rate once a fix is located inside that retail. One
 * GeofenceRun is driven in order: the geofence answer is set, the SDK is initialized with maps
 * credentials and geofencing, the location service is started with the intent the SDK sent, and a
 * boot broadcast is delivered. Only then is a fix given, and the recorded requests and the
 * scheduled alarm are inspected.
 */
package in.ubee.api.ads.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeInitializer;
import in.ubee.api.location.LocationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Visit polling inside a retail: a fence that watches the retail polls at its smallest non-zero
 * rate; one without an inside rate polls at its outside rate.
 */
@RunWith(RobolectricTestRunner.class)
public class RetailPollingTest {

    /**
     * Holds the app, the options and the HTTP server for this test; tearDown stops that server so
     * no test leaves it running.
     */
    private final GeofenceRun run = new GeofenceRun();

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void insideARetailTheSmallestNonZeroRatePolls() {
        // A fence around the retail r1 of the locate service, with no inside rate.
        run.server.answer(GeofenceRun.ADS + "/geofences", 200, "{\"micro\": [{\"id\": \"r1-fence\","
                + " \"category\": \"push\", \"lat\": -23.5614, \"lng\": -46.6559, \"radius\": 300,"
                + " \"ttl\": 3600000, \"out_poll_rate\": 120000, \"indoor_ids\": [\"r1\"]}], \"sleep\": 600000}");
        // Maps credentials go into the options before initialize reads them, since they are what
        // the location service is handed.
        run.options.setMapsKey("maps-key", "maps-secret");
        UbeeInitializer.initialize(run.app, run.options, Ubee.Feature.GEOFENCING);
        run.settle();
        // The location service gets its credentials; from then on the SDK's fixes are located.
        Intent sent = shadowOf(run.app).getNextStartedService();
        // Robolectric does not run a started service by itself, so the service is built and given
        // the same intent the SDK started it with.
        Robolectric.buildService(LocationService.class, sent).create().withIntent(sent).startCommand(0, 0);
        run.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        run.settle();

        // A fix 0.0001 degree of latitude (about 11 m) south of the fence centre, well inside its
        // 300 m radius.
        run.fix(-23.5615, -46.6559);
        // The first geofence POST after the fix must name retail r1, which shows the fix was
        // located inside the retail.
        assertTrue(run.requests("POST " + GeofenceRun.ADS + "/geofences").get(0).contains("\"retail_id\":\"r1\""));
        // The fence has only an outside rate, so the smallest non-zero rate is 120000 ms and the
        // alarm fires two minutes from now; the 1000 ms delta absorbs the time the test itself
        // takes.
        assertEquals(120000, run.alarm("inlocomedia_eutohioeideuoxoke9u").triggerAtTime - System.currentTimeMillis(), 1000);
    }
}
