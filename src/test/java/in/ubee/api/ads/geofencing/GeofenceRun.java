/*
 * Sets up a device for the geofencing tests: the Robolectric Application, its own UbeeServer
 * started on creation, fine location granted, and options with an ads key for the caller to pass
 * to initialize. settle is the main wait: it idles the looper and sleeps in 50 ms steps until
 * eight steps in a row see no new server request and an idle looper, or until 10 s pass. fix and
 * move feed simulated locations and then settle, while requests, alarm and stored read what the
 * SDK sent, scheduled and stored. Callers stop the server.
 */
package in.ubee.api.ads.geofencing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import in.ubee.api.UbeeOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.ubeeserver.UbeeServer;

/**
 * A device for the geofencing runs: the in.ubee server stand-in, the location permission, ads
 * credentials, and the fixes the device reports (the server's geofences are around 40, -75).
 */
public class GeofenceRun {

    /**
     * Path prefix of the ads API, used by tests to build request prefixes and resource paths.
     */
    public static final String ADS = "/ads.sdk-vendor.example/api/v3";

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started when the run is created, so each GeofenceRun owns one server.
     */
    public final UbeeServer server = UbeeServer.start();
    public final UbeeOptions options = UbeeOptions.newInstance(app);

    public GeofenceRun() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        options.setAdsKey("ads-key", "ads-secret");
    }

    /**
     * Lets the main looper and the SDK's request threads run until they are done: nothing queued
     * and no new request at the server for a while (10 s at most).
     */
    public void settle() {
        // quiet counts consecutive unchanged steps; seen starts at -1, so the first step is never
        // quiet.
        int quiet = 0;
        int seen = -1;
        for (long end = System.currentTimeMillis() + 10000; quiet < 8 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            int count = server.requests().size();
            // For request counts 3, 5, 5, 5 the quiet count goes 0, 0, 1, 2; any new request or
            // pending looper task resets it to 0.
            quiet = count == seen && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            seen = count;
        }
    }

    /** Settles until the condition holds (10 s at most); false when it never did. */
    public boolean await(Callable<Boolean> condition) throws Exception {
        // Each round is a full settle, which alone can take up to 10 s, so this can run past its
        // own 10 s before returning false and leaving the assertion to the caller.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            settle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /** The device reports a fix. */
    public void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        // Delivered through the LocationManager shadow to the listeners the SDK registered, then
        // settled.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        settle();
    }

    /** The device moves there: the fix that crosses the fences, then the one the SDK asks for. */
    public void move(double latitude, double longitude) {
        fix(latitude, longitude);
        fix(latitude, longitude);
    }

    /** The requests received whose "METHOD /path" starts with the given text. */
    public List<String> requests(String start) {
        List<String> found = new ArrayList<String>();
        for (String request : server.requests()) {
            if (request.startsWith(start)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The scheduled alarm with the given action, or null. */
    public ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // The action is read from the PendingIntent's saved intent; the first matching alarm
            // wins.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    public ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The geofences stored, as "id:type" in store order. */
    public List<String> stored() {
        List<String> ids = new ArrayList<String>();
        // Opened on the app's own storage; the second argument is null.
        GeofenceDatabase store = new GeofenceDatabase(app, null);
        List<SimpleGeofence> micro = store.getCategoryGeofences();
        // A null result from getCategoryGeofences is treated as none stored.
        if (micro != null) {
            for (SimpleGeofence geofence : micro) {
                ids.add(geofence.id + ":" + geofence.type);
            }
        }
        // The macro set is checked only for area-1 by id, and is always reported as "area-1:2"
        // when found.
        if (store.findGeofence("area-1") != null) {
            ids.add("area-1:2");
        }
        return ids;
    }
}
