/*
 * Runs each geofencing entry point only when a capability check passes, and forwards it to the
 * GeofencingManager instance for the given context. Each public method wraps its forwarding call
 * in a Runnable handed to UiThread.post, so the arguments are captured by reference and used
 * later, when the work runs. isEnabled combines the feature flag with a cached result of the
 * fine-location permission and device-support check. A failed check also disables the feature, so
 * later calls stop at the flag.
 */
package in.ubee.api.ads.geofencing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import in.ubee.api.Ubee;
import in.ubee.private_.LogTags;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.DeviceSupport;
import in.ubee.private_.UiThread;

import java.util.ArrayList;

/**
 * Forwards events to the {@link GeofencingManager} when geofencing is enabled.
 */
public class GeofenceManager {

    /**
     * Every entry point posts its work through UiThread and checks isEnabled when the work runs,
     * not at call time.
     */
    private static final String logTag = LogTags.forClass(GeofenceManager.class);
    /**
     * Cached outcome of the permission and device check; null means not yet computed. Nothing in
     * this class resets it, so a permission granted later in the process is not seen.
     */
    private static Boolean geofencingEnabled = null;

    /**
     * Starts the geofencing engine.
     * @param context The Application context.
     */
    public static void start(final Context context) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled(context)) {
                    GeofencingManager.getInstance(context).reset();
                }
            }
        });
    }

    /**
     * Handles a geofence intent.
     * @param context The Application context.
     * @param intent The Intent holding information about the geofence.
     */
    public static void handleIntent(final Context context, final Intent intent) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled(context)) {
                    // The same Intent object is forwarded when the posted work runs, not a copy
                    // made at call time.
                    GeofencingManager.getInstance(context).onGeofenceIntent(intent);
                }
            }
        });
    }

    /**
     * Handles a bundle with information about the next sleep period.
     * @param context The Application context.
     * @param extras The bundle with the waiting information.
     */
    public static void handleBundle(final Context context, final Bundle extras) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled(context)) {
                    // The extras go to onSleepAlarm, matching the sleep alarm, which is the only
                    // GeofenceAlarms broadcast that carries a Bundle.
                    GeofencingManager.getInstance(context).onSleepAlarm(extras);
                }
            }
        });
    }

    public static void addListener(final Context context, final GeofenceListener listener) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled(context)) {
                    GeofencingManager.getInstance(context).addListener(listener);
                }
            }
        });

    }

    /**
     * The list reference is captured, so changes made to it before the posted work runs are what
     * registerListeners receives.
     */
    public static void registerListeners(final Context context, final ArrayList<GeofenceListener> listeners) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled(context)) {
                    GeofencingManager.getInstance(context).registerListeners(listeners);
                }
            }
        });

    }

    public static void startFetch(final Context context) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled(context)) {
                    GeofencingManager.getInstance(context).startFetch();
                }
            }
        });

    }

    public static void startVisitCheck(final Context context, final Bundle extra) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled(context)) {
                    GeofencingManager.getInstance(context).startVisitCheck();
                }
            }
        });

    }

    public static void removeListener(final Context context, final GeofenceListener listener) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled(context)) {
                    GeofencingManager.getInstance(context).removeListener(listener);
                }
            }
        });

    }

    /**
     * The feature flag is checked first on every call, so a feature disabled elsewhere returns
     * false even when the cached result is true.
     */
    public static boolean isEnabled(Context context) {
        if (!Ubee.Feature.GEOFENCING.isActive()) {
            return false;
        }
        // Fast path without locking; the synchronized block checks the field again so the
        // permission and device check runs only once.
        if (geofencingEnabled != null) {
            return geofencingEnabled;
        }

        synchronized (GeofenceManager.class) {
            if (geofencingEnabled != null) {
                return geofencingEnabled;
            }
            boolean permissionsResult =
                    EmptyCheck.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION") &&
                    DeviceSupport.isSupported(context);
            // A failed check disables the feature itself, so later calls return at the first test
            // without reaching the cache.
            if (!permissionsResult) {
                Ubee.Feature.GEOFENCING.disable();
            }
            return geofencingEnabled = permissionsResult;
        }
    }

}
