/*
 * Static entry points to the SDK's location tracking. start passes the configured credentials to
 * LocationService in an intent that carries the authenticate action. setPermissionGranted
 * refreshes the location updates once permission is granted. A volatile flag records whether the
 * service currently keeps the location: register sets it, and unregister or release clear it.
 */
package in.ubee.api.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import in.ubee.private_.AdsConfig;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.LocationUpdates;
import in.ubee.private_.PermissionActivityHolder;

/**
 * Owns the SDK's location registration: started with the active credentials, registered and
 * unregistered by {@link LocationService}, released when the service ends.
 */
public final class LocationController {

    /** The service action that stores the credentials (AdsConfig extra) and schedules updates. */
    static final String ACTION_AUTHENTICATE = "in.ubee.message.wifi_unavailable";
    static final String EXTRA_AUTHENTICATION = "in.ubee.service.authentication_token";

    /**
     * Volatile so that isRegistered, called on any thread, sees the latest write.
     */
    private static volatile boolean registered;

    private LocationController() {
    }

    /** Hands the credentials to {@link LocationService}, which then keeps the SDK's location. */
    public static void start(Context context, AdsConfig config) {
        // Without usable credentials nothing is started, so the service is never asked to
        // authenticate with an incomplete config.
        if (EmptyCheck.isConfigured(config)) {
            context.startService(new Intent(context, LocationService.class)
                    .setAction(ACTION_AUTHENTICATE).putExtra(EXTRA_AUTHENTICATION, config));
        }
    }

    /** Records whether the app holds the location permission: a grant refreshes the updates. */
    public static void setPermissionGranted(Activity activity, boolean granted) {
        // With no activity, falls back to the context kept by PermissionActivityHolder. If both
        // are null, or the permission was denied, nothing happens.
        Context context = activity != null ? activity : PermissionActivityHolder.getContext();
        if (granted && context != null) {
            LocationUpdates.refresh(context);
        }
    }

    /** @return whether {@link LocationService} keeps the SDK's location */
    public static boolean isRegistered() {
        return registered;
    }

    public static void register(Context context) {
        registered = true;
    }

    public static void unregister(Context context) {
        registered = false;
    }

    public static void release(Context context) {
        registered = false;
    }
}
