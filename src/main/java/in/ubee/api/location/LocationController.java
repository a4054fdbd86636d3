package in.ubee.api.location;

import android.app.Activity;
import android.content.Context;

import in.ubee.private_.AdsConfig;

/**
 * Owns the SDK's location registration: started with the active credentials, registered and
 * unregistered by {@link LocationService}, released when the service ends.
 */
public final class LocationController {

    private LocationController() {
    }

    public static void start(Context context, AdsConfig config) {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    /** Records whether the app holds the location permission. */
    public static void setPermissionGranted(Activity activity, boolean granted) {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    public static void register(Context context) {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    public static void unregister(Context context) {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    public static void release(Context context) {
        throw new UnsupportedOperationException("[ubee-location]");
    }
}
