/*
 * Memoizes geocoded addresses in a map keyed by the exact coordinate pair. Access is synchronized,
 * so threads can share one instance.
 */
package in.ubee.private_;

import in.ubee.api.models.LocationAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * The addresses already found, by their coordinates.
 */
public class AddressCache {

    private final Map<String, LocationAddress> addresses = new HashMap<String, LocationAddress>();

    /** @return the address found for the coordinates, or null */
    public synchronized LocationAddress get(double latitude, double longitude) {
        return addresses.get(key(latitude, longitude));
    }

    public synchronized void put(LocationAddress address, double latitude, double longitude) {
        addresses.put(key(latitude, longitude), address);
    }

    private static String key(double latitude, double longitude) {
        // Joins the decimal strings of both values, so (-23.5, -46.6) gives "-23.5,-46.6". Only
        // coordinates with the same string form hit the same entry.
        return latitude + "," + longitude;
    }
}
