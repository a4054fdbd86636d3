/*
 * Drives the location work of LocationService in one of two modes and switches between them.
 * scheduleLocationUpdates takes a single fix and sets a wakeup alarm that restarts the service
 * after fifteen minutes. startLocationUpdates cancels that alarm and asks for continuous updates
 * instead, and stop cancels both and ends the service. Both modes share one listener, which only
 * logs results, and one PendingIntent from scheduledStart, so every cancel matches the alarm that
 * was set earlier.
 */
package in.ubee.api.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import in.ubee.api.location.listeners.LocationResultListener;
import in.ubee.api.models.GeofenceEvent;
import in.ubee.api.models.LocationSource;
import in.ubee.private_.DefaultLocationSource;
import in.ubee.private_.LocationMethod;
import in.ubee.private_.LocationRequestOptions;
import in.ubee.private_.LocationUpdates;
import in.ubee.private_.LogTags;
import in.ubee.private_.Logger;
import in.ubee.private_.MessageHandlerThread;

/**
 * Runs the location updates of {@link LocationService} on its message thread: scheduled (power
 * saving) or continuous.
 */
class LocationServiceManager {

    private static final String TAG = LogTags.forClass(LocationServiceManager.class);
    /** Time between two scheduled (power saving) fixes. */
    static final long SCHEDULE_INTERVAL_MILLIS = 15 * 60 * 1000;

    /**
     * Not final because attach swaps in a newer service instance. The alarm, the location calls
     * and stopSelf all run against this field.
     */
    private LocationService service;
    private final MessageHandlerThread messageHandler;
    private LocationMethod locationMethod;
    private boolean advertisementRequest;

    LocationServiceManager(LocationService service, MessageHandlerThread messageHandler) {
        this.service = service;
        this.messageHandler = messageHandler;
    }

    void attach(LocationService service) {
        this.service = service;
    }

    /** May be null. */
    void setLocationMethod(LocationMethod locationMethod) {
        this.locationMethod = locationMethod;
    }

    /** Read when the requested location arrives, so it may be set after requestLocation. */
    void setAdvertisementRequest(boolean advertisementRequest) {
        this.advertisementRequest = advertisementRequest;
    }

    private final LocationResultListener listener = new LocationResultListener() {
        @Override
        public void onLocationReceived(GeofenceEvent location, LocationSource source) {
            Logger.debug(TAG + ": location " + location.getLatitude() + "," + location.getLongitude());
        }

        @Override
        public void onLocationError(LocationError error, LocationSource source) {
            Logger.warn(TAG + ": no location: " + error);
        }
    };

    /** One fix now. */
    void requestLocation() {
        LocationUpdates.request(service, listener, new LocationRequestOptions(), TAG);
    }

    /** Continuous updates, instead of scheduled fixes. */
    void startLocationUpdates() {
        // Cancelling first keeps a pending scheduled restart from firing while continuous updates
        // run. Removing the listener first keeps it from being registered twice.
        getAlarmManager().cancel(scheduledStart());
        LocationUpdates.removeUpdates(service, listener);
        LocationUpdates.requestUpdates(service, listener, new DefaultLocationSource());
    }

    /** One fix now, and the service started again (with no action) after the interval. */
    void scheduleLocationUpdates() {
        // Stops any continuous updates before the single fix, so the two modes never overlap.
        LocationUpdates.removeUpdates(service, listener);
        requestLocation();
        // ELAPSED_REALTIME_WAKEUP wakes the device. A call at elapsed time T restarts the service
        // at T + 900000 ms, and because the PendingIntent is equal each time, it replaces any
        // earlier alarm.
        getAlarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + SCHEDULE_INTERVAL_MILLIS, scheduledStart());
    }

    /** Ends the updates and the service. */
    void stop() {
        // The alarm is cancelled before stopSelf; otherwise it would start the service again
        // later.
        getAlarmManager().cancel(scheduledStart());
        LocationUpdates.removeUpdates(service, listener);
        service.stopSelf();
    }

    private PendingIntent scheduledStart() {
        // The request code, the component and the missing action are the same on every call, so
        // the PendingIntents are equal and one is reused. FLAG_IMMUTABLE forbids filling in the
        // intent when it is sent.
        return PendingIntent.getService(service, 0, new Intent(service, LocationService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
    }
}
