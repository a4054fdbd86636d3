package in.ubee.private_;

import android.content.Context;
import android.location.Address;

/**
 * Finds the address of a point.
 */
public final class AddressLookup {

    private AddressLookup() {
    }

    /** @return the address of the point, or null when none is found */
    public static Address find(Context context, double latitude, double longitude) {
        throw new UnsupportedOperationException("[ubee-location]");
    }
}
