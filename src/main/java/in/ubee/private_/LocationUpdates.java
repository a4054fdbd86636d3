/*
 * Keeps every pending location request in a shared list as an Update that registers itself with
 * LocationManager. A single request finishes on its first fix, its timeout or a failure. A
 * continuous one stays until removeUpdates, and refresh registers it again. A fix marked as
 * located is sent to LocationApi on a background thread and the result is posted back; any other
 * fix is wrapped as a lat/lng GeofenceEvent. Listeners always hear through posts to the main
 * handler; a request with no listener still runs but tells no one.
 */
package in.ubee.private_;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import in.ubee.api.SingletonProvider;
import in.ubee.api.location.LocationApi;
import in.ubee.api.location.LocationController;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.LocationService;
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.location.listeners.LocationResultListener;
import in.ubee.api.models.GeofenceEvent;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationSource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's location: the fixes the app and the SDK ask for, single or continuous. Fixes come
 * from Android's LocationManager (GPS with the fine permission, and the network provider); a
 * {@link MapsLocationSource} fix (and the SDK's own, once it holds its gateway config) is resolved
 * by the locate service, which adds the retail the device is in. Listeners hear on the main thread.
 */
public final class LocationUpdates {

    private static final String TAG = LogTags.forClass(LocationUpdates.class);
    /**
     * Minimum time between provider updates; the minimum distance passed with it is 0, so any
     * movement counts.
     */
    private static final long MIN_TIME_MILLIS = 1000;
    /**
     * Main-thread handler: provider callbacks, timeouts and every listener call run here.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * A single background thread runs the locate calls one at a time, off the main thread.
     */
    private static final ExecutorService LOCATOR = Executors.newSingleThreadExecutor();
    /**
     * Every registered request, guarded by its own lock; Update.finish removes entries.
     */
    private static final List<Update> updates = new ArrayList<Update>();
    /**
     * Set by start and never cleared here; only the listener-less request reads it.
     */
    private static volatile boolean started;

    private LocationUpdates() {
    }

    /** Starts the location of the SDK (the LOCATION feature). */
    public static void start(Context context) {
        started = true;
    }

    /**
     * Brings the location of the SDK up to date: the continuous updates are registered again
     * with the providers and permission the app has now, and a registered LocationService runs
     * again (a fix now).
     */
    public static void refresh(Context context) {
        // The loop runs on a copy, so requests added or finished meanwhile do not disturb it. A
        // continuous request that failed to register for lack of permission or providers stays
        // listed and gets another try here.
        for (Update update : snapshot()) {
            if (update.continuous) {
                update.unregister();
                update.register();
            }
        }
        // LocationService is started only when LocationController reports it registered, so
        // refresh adds no service on its own.
        if (LocationController.isRegistered()) {
            context.startService(new Intent(context, LocationService.class));
        }
    }

    /** Asks for a fresh location for the SDK's own use, with no one to tell. */
    public static void request(Context context) {
        // Before start this does nothing, so the SDK asks for no location of its own until the
        // LOCATION feature is on.
        if (started) {
            add(new Update(context, null, new DefaultLocationSource(), null, false,
                    new LocationRequestOptions().getTimeout()));
        }
    }

    /**
     * Asks for one location; the listener hears once, unless the request is cancelled by its tag
     * first.
     */
    public static void request(Context context, LocationResultListener listener,
                               LocationRequestOptions options, String tag) {
        // The timeout comes from options, 30 seconds by default; the request is not continuous, so
        // register posts it as a delayed timeout.
        Update update = new Update(context, listener, new DefaultLocationSource(), tag, false, options.getTimeout());
        // Once the SDK holds its gateway config, its own fixes are located too: the geofences of a
        // retail need the retail the device is in.
        update.located = SingletonProvider.getGatewayConfig(context) != null;
        add(update);
    }

    /** Drops every pending request made with the tag; their listeners hear nothing. */
    public static void cancel(Context context, String tag) {
        for (Update update : snapshot()) {
            // A null tag matches nothing, so requests made without a tag end only on their own.
            if (tag != null && tag.equals(update.tag)) {
                // finish sets done first, so a fix or timeout already on its way is ignored and
                // the listener hears nothing.
                update.finish();
            }
        }
    }

    public static void requestSingleUpdate(Context context, LocationListener listener, LocationSource source) {
        add(new Update(context, listener, source, null, false, new LocationRequestOptions().getTimeout()));
    }

    /** Updates go on until {@link #removeUpdates} is called with the same listener. */
    public static void requestUpdates(Context context, LocationListener listener, LocationSource source) {
        // A continuous request gets no timeout: register posts the delayed task only for single
        // requests, so the 0 is never used.
        add(new Update(context, listener, source, null, true, 0));
    }

    public static void removeUpdates(Context context, LocationListener listener) {
        for (Update update : snapshot()) {
            // Listeners are matched by identity, and every request made with the same listener
            // object ends, single ones included.
            if (update.listener == listener) {
                update.finish();
            }
        }
    }

    private static void add(Update update) {
        synchronized (updates) {
            // The update is listed before it registers, so a register that fails a single request
            // can remove it again through finish.
            updates.add(update);
        }
        update.register();
    }

    private static List<Update> snapshot() {
        synchronized (updates) {
            return new ArrayList<Update>(updates);
        }
    }

    /**
     * Example: an UnauthorizedException from the locate call becomes UNAUTHORIZED, a
     * RequestTimeoutException becomes NETWORK_UNAVAILABLE, and anything else becomes
     * INTERNAL_ERROR.
     */
    static LocationError errorFor(Throwable e) {
        if (e instanceof UnauthorizedException || e instanceof MapsAuthorizationException) {
            return LocationError.UNAUTHORIZED;
        }
        if (e instanceof NetworkException || e instanceof RequestTimeoutException) {
            return LocationError.NETWORK_UNAVAILABLE;
        }
        return LocationError.INTERNAL_ERROR;
    }

    /**
     * One request: registered with the enabled providers until its fix (single) or its removal
     * (continuous). A single request fails with TEMPORARY_UNAVAILABLE when no fix comes in time.
     */
    private static final class Update implements android.location.LocationListener, Runnable {

        final Context context;
        final LocationListener listener;
        final LocationSource source;
        final String tag;
        final boolean continuous;
        final long timeout;
        /** Whether a fix goes to the locate service. */
        boolean located;
        /**
         * Volatile because cancel and removeUpdates may finish a request from any thread, while
         * fixes and the timeout check it on the main thread.
         */
        private volatile boolean done;

        Update(Context context, LocationListener listener, LocationSource source, String tag,
               boolean continuous, long timeout) {
            // The application context is kept, since the request may outlive the caller's screen.
            this.context = context.getApplicationContext();
            this.listener = listener;
            this.source = source;
            this.tag = tag;
            this.continuous = continuous;
            this.timeout = timeout;
            // Only a MapsLocationSource fix is located by default; the listener form of request
            // may turn this on afterwards, before add registers the update.
            located = source instanceof MapsLocationSource;
        }

        void register() {
            // Fine permission allows GPS and network; coarse alone allows only the network
            // provider. Without either, the request fails with UNAUTHORIZED.
            boolean fine = EmptyCheck.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (!fine && !EmptyCheck.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                fail(LocationError.UNAUTHORIZED);
                return;
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = new ArrayList<String>();
            if (fine && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                providers.add(LocationManager.NETWORK_PROVIDER);
            }
            // With both providers disabled the request fails with UNAVAILABLE; a continuous one
            // stays listed for refresh.
            if (providers.isEmpty()) {
                fail(LocationError.UNAVAILABLE);
                return;
            }
            for (String provider : providers) {
                // Passing the main looper makes onLocationChanged run on the main thread, whatever
                // thread registered the request. Example: fine permission with GPS and network
                // both on registers this listener twice, and for a single request the first fix
                // from either provider wins.
                manager.requestLocationUpdates(provider, MIN_TIME_MILLIS, 0, this, Looper.getMainLooper());
            }
            if (!continuous) {
                // This Update is itself the timeout task: run fires after timeout milliseconds
                // unless finish removes it first.
                HANDLER.postDelayed(this, timeout);
            }
        }

        void unregister() {
            // The pending timeout and the provider registrations are removed together, leaving
            // nothing that can call back into this request.
            HANDLER.removeCallbacks(this);
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }

        void finish() {
            done = true;
            synchronized (updates) {
                updates.remove(this);
            }
            unregister();
        }

        /** Tells the listener on the main thread; a continuous request stays for a later refresh. */
        void fail(final LocationError error) {
            // A single request ends before its listener is told; a continuous one keeps its place
            // in the list.
            if (!continuous) {
                finish();
            }
            // Posted so the listener hears on the main thread, even when fail runs during register
            // on a caller's thread.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLocationError(error, source);
                    }
                }
            });
        }

        @Override
        public void run() {
            // A fix or a finish that came before the delay ran has set done, and the task ends
            // here.
            if (done) {
                return;
            }
            Logger.warn(TAG + ": no location in " + timeout + " ms");
            fail(LocationError.TEMPORARY_UNAVAILABLE);
        }

        @Override
        public void onLocationChanged(final Location location) {
            if (done) {
                return;
            }
            // Finishing first means the other provider's later fix sees done and is dropped.
            if (!continuous) {
                finish();
            }
            if (located) {
                // The locate call goes to the locate service, so it runs on the background
                // executor and its result is posted back through deliver.
                LOCATOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            deliver(LocationApi.getLocationData(context, new LocationData(location)));
                        } catch (Throwable e) {
                            Logger.warn(TAG + ": locate failed: " + e);
                            // The error is posted so fail runs on the main thread like the other
                            // callbacks. A single request was already finished when its fix came,
                            // yet its listener still hears this error.
                            HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    fail(errorFor(e));
                                }
                            });
                        }
                    }
                });
            } else {
                try {
                    // Without the locate service, the fix is passed on as a GeofenceEvent holding
                    // only lat and lng; JSONObject.put rejects NaN or infinite coordinates, which
                    // become INTERNAL_ERROR.
                    deliver(new GeofenceEvent(new JSONObject()
                            .put("lat", location.getLatitude()).put("lng", location.getLongitude())));
                } catch (Exception e) {
                    fail(LocationError.INTERNAL_ERROR);
                }
            }
        }

        private void deliver(final GeofenceEvent event) {
            // A listener-less request drops the result here, after any locate call has already
            // run.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLocationReceived(event, source);
                    }
                }
            });
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
