/*
 * Tests the app-facing location calls on Ubee against the shadow LocationManager and UbeeServer.
 * Each test grants or withholds a location permission, makes one request with the recording
 * listener Heard, then drives it with simulated fixes (fix) or by idling the main looper. The
 * tests check what Heard recorded and which update listeners remain registered. Requests answered
 * by the server finish on another thread, so await polls until Heard has recorded something.
 */
package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import in.ubee.api.SingletonProvider;
import in.ubee.api.Ubee;
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.models.GeofenceEvent;
import in.ubee.api.models.LocationSource;
import in.ubee.api.models.MapsModel;
import in.ubee.private_.DefaultLocationSource;
import in.ubee.private_.MapsLocationSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.ubeeserver.UbeeServer;

/**
 * U7: the app's location requests (Ubee.requestLocation, the maps location the server stand-in
 * locates, the maps updates), and the rules
 * they rest on: permission, enabled providers, a fix in time.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesTest {

    private Application app;
    private LocationManager manager;
    /**
     * JUnit creates a new test instance for each method, so every test starts with empty lists.
     */
    private final Heard heard = new Heard();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
    }

    @Test
    public void requestLocationHearsOneFixOfTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Ubee.requestLocation(app, heard);
        // The second fix must not be heard. requestLocation takes one fix and then drops its
        // listener, as the final assert confirms, so the event list stays at size 1.
        fix(-23.5505, -46.6333);
        fix(10, 10);

        assertEquals(1, heard.events.size());
        assertEquals(-23.5505, heard.events.get(0).getLatitude(), 1e-9);
        assertEquals(-46.6333, heard.events.get(0).getLongitude(), 1e-9);
        assertTrue(heard.sources.get(0) instanceof DefaultLocationSource);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void removedMapsUpdatesLeaveTheProviders() {
        // With only coarse permission and only the network provider enabled, maps updates register
        // a listener on the network provider and none on GPS.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Ubee.requestMapsLocationUpdates(app, heard);
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertTrue(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        Ubee.removeMapsLocationUpdates(app, heard);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void mapsLocationIsLocatedByTheServer() {
        UbeeServer server = UbeeServer.start();
        try {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Ubee.requestMapsLocation(app, heard);
            fix(-23.5620, -46.6560);
            // The server reply arrives off the main thread, so results are awaited rather than
            // read straight away.
            await(heard.errors);
            // With no gateway config stored, the request fails with Unauthorized and no event is
            // recorded.
            assertEquals("[Unauthorized]", heard.errors.toString());

            // Once a MapsModel is stored as the gateway config, the same request is located by the
            // server and reported with retail id r1.
            SingletonProvider.setGatewayConfig(app, new MapsModel(app, "maps-key", "maps-secret"));
            Ubee.requestMapsLocation(app, heard);
            fix(-23.5620, -46.6560);
            await(heard.events);
            assertEquals("r1", heard.events.get(0).getRetailId());
            assertTrue(heard.sources.get(0) instanceof MapsLocationSource);
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutPermissionTheListenerHearsUnauthorized() {
        Ubee.requestLocation(app, heard);
        shadowOf(Looper.getMainLooper()).idle();
        // Without any location permission the error is reported through the main looper, and no
        // update listener is ever registered.
        assertEquals("[Unauthorized]", heard.errors.toString());
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutProvidersOrFixTheListenerHearsAnError() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Ubee.requestLocation(app, heard);
        // Thirty seconds of main-looper time pass with no fix, long enough for the request to give
        // up with Temporary_Unavailable. The fix that follows arrives too late to be reported as
        // an event.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        fix(1, 1);
        assertEquals("[Temporary_Unavailable]", heard.errors.toString());
        assertTrue(heard.events.isEmpty());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers disabled, the maps request fails at once with Unavailable. That
        // error is appended to the one already recorded, which gives the two-entry list below.
        Ubee.requestMapsLocation(app, heard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Temporary_Unavailable, Unavailable]", heard.errors.toString());
    }

    /**
     * Polls for at most 10 seconds of wall-clock time, yielding and idling the main looper on each
     * pass. Results posted to the main looper from another thread run only when it is idled.
     * Returns as soon as the list has an entry; at the deadline it returns silently and leaves the
     * following assert to fail.
     */
    private static void await(List<?> heard) {
        for (long end = System.currentTimeMillis() + 10000; heard.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.yield();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Always reports from the GPS provider, whichever providers the request is using.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records callbacks in arrival order. Errors are compared through the list's toString, so two
     * errors read as "[Temporary_Unavailable, Unavailable]".
     */
    static class Heard implements LocationListener {
        final List<GeofenceEvent> events = new ArrayList<GeofenceEvent>();
        final List<LocationSource> sources = new ArrayList<LocationSource>();
        final List<LocationError> errors = new ArrayList<LocationError>();

        @Override
        public void onLocationReceived(GeofenceEvent location, LocationSource source) {
            events.add(location);
            sources.add(source);
        }

        @Override
        public void onLocationError(LocationError error, LocationSource source) {
            // The error's source is not kept, so sources stays index-aligned with events.
            errors.add(error);
        }
    }
}
