/*
 * Checks geofencing support by probing for the Play services location class at runtime and then
 * the minimum API level.
 */
package in.ubee.private_;

import android.content.Context;

/**
 * Whether the device can run geofencing: Google Play services location must be present.
 */
public final class DeviceSupport {

    private DeviceSupport() {
    }

    public static boolean isSupported(Context context) {
        try {
            Class.forName("com.google.android.gms.location.LocationServices");
            return EmptyCheck.isSdkVersionSupported();
        } catch (Throwable t) {
            return false;
        }
    }
}
