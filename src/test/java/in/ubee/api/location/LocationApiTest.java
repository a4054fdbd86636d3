/*
 * Tests LocationApi's static calls against a local UbeeServer and a shadowed Geocoder. Each test
 * starts the server and sets up the secondary model with maps credentials; the gateway config in
 * SingletonProvider then decides whether maps calls are allowed: a MapsModel passes, while null or
 * an AdsModel is refused before any request. CountingGeocoder replaces Android's Geocoder for the
 * whole class, answering from a static list and counting look-ups, which is how the address cache
 * is observed.
 */
package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import in.ubee.api.SingletonProvider;
import in.ubee.api.models.AdsModel;
import in.ubee.api.models.GeofenceEvent;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.MapsModel;
import in.ubee.private_.MapsAuthorizationException;
import in.ubee.private_.UnauthorizedException;
import in.ubee.resources.exception.UbeeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.ubeeserver.UbeeServer;

/**
 * U8: LocationApi against the server stand-in (locate, retail, retail maps, map image) and
 * Android's Geocoder (findAddress); the rules: the address cache, the maps authorization check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationApiTest.CountingGeocoder.class)
public class LocationApiTest {

    /**
     * Robolectric's application, passed to every LocationApi call.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private UbeeServer server;

    @Before
    public void setUp() {
        // A fresh server for each test, stopped in tearDown.
        server = UbeeServer.start();
        SingletonProvider.initSecondaryModel(app, "maps-key", "maps-secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void locatesTheDeviceAndFetchesTheRetailsMaps() throws Exception {
        // A MapsModel as gateway config is what lets the maps calls below through.
        SingletonProvider.setGatewayConfig(app, new MapsModel(app, "maps-key", "maps-secret"));

        assertEquals("m1", LocationApi.getRetailMaps(app, "r1").get(0).getId());
        // The map image bytes are decoded as UTF-8 and must contain an svg element.
        assertTrue(new String(LocationApi.getRetailMap(app, "r1", "m1", false).getSvg(), "UTF-8").contains("<svg"));
        assertEquals("r1", LocationApi.getRetail(app, "r1").getString("retail_id"));

        // A fix inside retail r1 comes back with that retail and with the latitude it was given.
        GeofenceEvent inside = LocationApi.getLocationData(app, data(-23.5620, -46.6560));
        assertEquals("r1", inside.getRetailId());
        assertEquals(-23.5620, inside.getLatitude(), 1e-9);
        // A fix far from any retail reports that it is not inside one.
        assertFalse(LocationApi.getLocationData(app, data(-22.9, -43.2)).isInsideRetail());
        // The last request is the locate POST, with the maps key as its first query parameter.
        assertTrue(server.requests().get(server.requests().size() - 1)
                .startsWith("POST /location.sdk-vendor.example/v2/location/locate?key=maps-key&"));
    }

    @Test
    public void aLocateTheServerRefusesIsUnauthorized() throws Exception {
        MapsModel config = new MapsModel(app, "maps-key", "maps-secret");
        // The server answers a token it never issued with 401, which the call turns into
        // UnauthorizedException.
        config.setAuthToken("a-token-never-issued");
        SingletonProvider.setGatewayConfig(app, config);
        try {
            LocationApi.getLocationData(app, data(-23.5620, -46.6560));
            fail("locate with a refused token");
        } catch (UnauthorizedException expected) {
            // the server's 401
        }
    }

    @Test
    public void mapsCallsNeedMapsAuthorization() throws Exception {
        // Both a null config and an AdsModel are refused, and no request reaches the server.
        SingletonProvider.setGatewayConfig(app, null);
        assertMapsRefused();
        SingletonProvider.setGatewayConfig(app, new AdsModel(app, "ads-key", "ads-secret"));
        assertMapsRefused();
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void foundAddressesAreCachedAndMissesAreNot() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Av. Paulista, 1578");
        // The geocoder's next look-up returns this address.
        CountingGeocoder.found.add(address);
        assertEquals("Av. Paulista, 1578", LocationApi.findAddress(app, -23.5614, -46.6559).getAddressLine());
        // With the list emptied a new look-up would find nothing, so getting the same line back
        // shows the first answer was cached.
        CountingGeocoder.found.clear();
        assertEquals("Av. Paulista, 1578", LocationApi.findAddress(app, -23.5614, -46.6559).getAddressLine());
        // Misses are not cached: both look-ups at 0.5, 0.5 reach the geocoder, so calls is 3, one
        // hit and two misses.
        assertNull(LocationApi.findAddress(app, 0.5, 0.5));
        assertNull(LocationApi.findAddress(app, 0.5, 0.5));
        assertEquals(3, CountingGeocoder.calls);
    }

    /**
     * Passes only when MapsAuthorizationException is thrown; a normal return fails the test.
     */
    private static void assertMapsRefused() throws UbeeException {
        try {
            LocationApi.getRetailMaps(RuntimeEnvironment.getApplication(), "r1");
            fail("maps call without maps authorization");
        } catch (MapsAuthorizationException expected) {
            // refused before any request
        }
    }

    /**
     * Builds LocationData from a "gps" Location with only latitude and longitude set.
     */
    private static LocationData data(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return new LocationData(location);
    }

    /** Android's Geocoder answering from a list the test sets, counting its look-ups. */
    @Implements(Geocoder.class)
    public static class CountingGeocoder {
        /**
         * Static and never reset in this class, so the count of 3 holds only while no other test
         * here looks up an address.
         */
        static final List<Address> found = new ArrayList<Address>();
        static int calls;

        @Implementation
        protected static boolean isPresent() {
            // Reports the geocoder as available.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            calls++;
            // Returns a copy, so clearing found later does not change a list already handed out.
            return new ArrayList<Address>(found);
        }
    }
}
