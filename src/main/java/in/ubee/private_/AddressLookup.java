/*
 * Reverse-geocodes one point to the first address Android's Geocoder returns. It gives null when
 * no geocoder exists, nothing matches or the lookup fails with an I/O error.
 */
package in.ubee.private_;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/**
 * Finds the address of a point with Android's Geocoder.
 */
public final class AddressLookup {

    private AddressLookup() {
    }

    /** @return the address of the point, or null when none is found */
    @SuppressWarnings("deprecation")
    public static Address find(Context context, double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // Asks for at most one result; the call blocks until the geocoder answers.
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            Logger.warn("No address for " + latitude + "," + longitude + ": " + e.getMessage());
            return null;
        }
    }
}
