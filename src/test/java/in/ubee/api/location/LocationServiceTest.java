/*
 * Tests LocationService by handing it intents directly under Robolectric, rather than letting the
 * platform start it. The first test takes the intent that LocationController.start queued and
 * builds the service from it. It then walks that one instance through stored credentials, a single
 * fix passed on to UbeeServer, a register intent with no type, and a stop. The second test checks
 * that a failure intent unregisters the controller and stops the service. handle runs each intent
 * to completion on the service's message thread and then the main looper, and fix pushes a GPS
 * location through the shadow LocationManager, so every assert sees settled state.
 */
package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import in.ubee.api.SingletonProvider;
import in.ubee.api.models.MapsModel;
import in.ubee.private_.MessageHandlerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubs.ubeeserver.UbeeServer;

/**
 * U9: LocationService driven by its intents, from the one LocationController.start sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);

    @Test
    public void intentsStoreTheCredentialsScheduleFollowAndStop() throws InterruptedException {
        UbeeServer server = UbeeServer.start();
        // Granted before start, so the service may ask LocationManager for updates when it handles
        // the intent.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationController.start(app, new MapsModel(app, "maps-key", "maps-secret"));
        // Under Robolectric, start only records the intent. The test takes that intent and builds
        // the service from it, so the service receives exactly what start sent.
        Intent sent = shadowOf(app).getNextStartedService();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, sent).create();

        handle(service, sent);
        assertEquals("maps-key", SingletonProvider.getGatewayConfig(app).getKey());
        assertTrue(LocationController.isRegistered());
        // After the credentials intent, both a scheduled alarm and one update listener exist, and
        // the listener is gone after a single fix.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        fix();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // with the credentials stored, the service's fix goes to the locate service, with their token
        for (int i = 0; i < 100 && server.requests().size() < 2; i++) {
            Thread.sleep(50);
        }
        assertTrue(server.requests().get(1).startsWith("POST /location.sdk-vendor.example/v2/location/locate"));
        assertTrue(server.requests().get(1).contains(SingletonProvider.getGatewayConfig(app).getAuthToken()));
        server.stop();

        // no type: continuous updates, which outlive a fix; the schedule is dropped
        handle(service, new Intent("in.ubee.service.location.register"));
        fix();
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        handle(service, new Intent("in.ubee.service.stop"));
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // isStoppedBySelf is true only when the service itself called stopSelf, not when the test
        // tore it down.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aFailedIntentUnregistersAndStops() {
        // Built with no intent; each intent reaches the service only through handle.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        // Registered first, so the assertion below proves that the failure intent did the
        // unregistering.
        LocationController.register(app);
        handle(service, new Intent("in.ubee.message.wifi_unavailable"));
        assertFalse(LocationController.isRegistered());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * startCommand(0, 1) delivers the intent with flags 0 and start id 1. The service queues the
     * work on its own MessageHandlerThread, so that thread's looper is idled first. The main
     * looper is idled second, to run whatever the handled intent posted back to it. Reversing the
     * order would leave that posted work unrun when the asserts execute.
     */
    private static void handle(ServiceController<LocationService> service, Intent intent) {
        service.withIntent(intent).startCommand(0, 1);
        // Read by reflection from the private field mMessageHandler, so renaming that field breaks
        // every test that calls handle.
        MessageHandlerThread thread = ReflectionHelpers.getField(service.get(), "mMessageHandler");
        shadowOf(thread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Latitude -22.9 and longitude -43.2 from the GPS provider. simulateLocation reaches every
     * registered listener, and idling the main looper runs the callbacks posted there.
     */
    private void fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-22.9);
        location.setLongitude(-43.2);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
