/*
 * Runs geofencing from UbeeInitializer on a GeofenceRun device. As the device moves from store-12
 * to mall-3 and then out of area-1, the test checks the fetch requests, the stored set, the
 * listener's transitions, the visit reports and the alarms. Heard records callbacks as strings, so
 * their order and content can be asserted as lists. The first test calls GeofencingManager
 * directly to check that registering null and then a list keeps the later listener.
 */
package in.ubee.api.ads.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeInitializer;
import in.ubee.api.models.GeofenceEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U20: geofencing from its start: the geofences fetched for the device's fix, stored, registered,
 * the visits reported, the alarms set, and the micro and macro transitions the device makes; the
 * listeners registered.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencingTest {

    /**
     * A new device and server per test; tearDown stops the server.
     */
    private final GeofenceRun run = new GeofenceRun();

    /** What a listener hears, as "transition:ids" or "within:ids". */
    static class Heard implements GeofenceListener {
        final List<String> told = new ArrayList<String>();

        @Override
        public String getListenerName() {
            // The fetch request carries this name, which the body check for "test" relies on.
            return "test";
        }

        @Override
        public void onGeofenceTransition(int transition, ArrayList<SimpleGeofence> geofences, GeofenceEvent event) {
            told.add(transition + ":" + ids(geofences));
        }

        @Override
        public void onGeofenceStatusChanged(ArrayList<SimpleGeofence> geofences, GeofenceEvent event) {
            told.add("within:" + ids(geofences));
        }

        private static String ids(List<SimpleGeofence> geofences) {
            // Comma-joined ids, or an empty string for an empty list, as in "1:" in the first
            // test.
            StringBuilder ids = new StringBuilder();
            for (SimpleGeofence geofence : geofences) {
                ids.append(ids.length() > 0 ? "," : "").append(geofence.id);
            }
            return ids.toString();
        }
    }

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void aFirstRegistrationWithNoListLeavesTheNextOneIn() {
        GeofencingManager manager = new GeofencingManager(run.app);
        Heard heard = new Heard() {
            @Override
            public String getListenerName() {
                return "registered";
            }
        };
        // A null list must not stop the later registration from taking effect; notifying
        // transition 1 with no geofences then gives "1:".
        manager.registerListeners(null);
        manager.registerListeners(new ArrayList<GeofenceListener>(Arrays.asList(heard)));
        manager.notifyListeners(1, new ArrayList<SimpleGeofence>(), null);
        assertEquals(Arrays.asList("1:"), heard.told);
        run.settle();
    }

    @Test
    public void fetchesStoresRegistersAndFollowsTheDevice() {
        Heard heard = new Heard();
        UbeeInitializer.initialize(run.app, run.options, Ubee.Feature.GEOFENCING);
        GeofenceManager.addListener(run.app, heard);
        run.settle();

        // Inside store-12 (a micro "push" fence) and the macro area-1.
        run.fix(40.0002, -75.0);
        // The fetch body starts with the fix's coordinates; -75.0 is serialized as -75.
        List<String> fetch = run.requests("POST " + GeofenceRun.ADS + "/geofences?app_id=ads-key {\"lat\":40.0002,\"lng\":-75,");
        assertEquals(1, fetch.size());
        assertTrue(fetch.get(0), fetch.get(0).contains("\"test\"") && fetch.get(0).contains("\"visits\""));
        assertEquals(Arrays.asList("store-12:1", "mall-3:1", "area-1:2"), run.stored());
        // Entered once, reported once (the registration itself adds no second entry).
        assertEquals(Arrays.asList("1:store-12"), heard.told);
        assertEquals(1, run.requests("POST " + GeofenceRun.ADS + "/visit_geofences").size());
        assertTrue(run.requests("POST " + GeofenceRun.ADS + "/visit_geofences").get(0).endsWith("\"category_ids\":[\"store-12\"]}"));
        // Polled at store-12's out rate (the device is in no retail); the set expires with area-1.
        long now = System.currentTimeMillis();
        // Alarm times are absolute, so the delay is now subtracted; the expiry uses a wider 5 s
        // margin.
        assertEquals(120000, run.alarm("inlocomedia_eutohioeideuoxoke9u").triggerAtTime - now, 1000);
        assertEquals(3600000, run.alarm("inlocomedia_qxbkneuicgkethkxenokxe").triggerAtTime - now, 5000);

        // To mall-3, 1.1 km north: out of store-12, into mall-3, still in area-1.
        run.move(40.0101, -75.0);
        // containsAll is used because the order of leaving and entering is not fixed.
        assertTrue(heard.told.toString(), heard.told.containsAll(Arrays.asList("1:mall-3", "2:store-12")));
        assertEquals(2, run.requests("POST " + GeofenceRun.ADS + "/visit_geofences").size());
        // At mall-3 the polling delay becomes 300 s.
        assertEquals(300000, run.alarm("inlocomedia_eutohioeideuoxoke9u").triggerAtTime - System.currentTimeMillis(), 1000);

        // Out of area-1 (and mall-3): the set is fetched again for the new place, and nothing is
        // polled there.
        run.move(40.2, -75.0);
        // The move to 40.2 leaves area-1; the second fetch carries the new latitude, and the
        // polling alarm is removed.
        List<String> fetches = run.requests("POST " + GeofenceRun.ADS + "/geofences");
        assertEquals(2, fetches.size());
        assertTrue(fetches.get(1), fetches.get(1).contains("\"lat\":40.2,"));
        assertNull(run.alarm("inlocomedia_eutohioeideuoxoke9u"));
    }
}
