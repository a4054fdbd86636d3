package in.ubee.private_;

import android.content.Context;

/**
 * Watches the device's location settings for the LOCATION feature.
 */
public final class LocationWatcher {

    private LocationWatcher() {
    }

    public static void start(Context context) {
        throw new UnsupportedOperationException("[ubee-location]");
    }
}
