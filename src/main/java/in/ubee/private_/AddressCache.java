package in.ubee.private_;

import in.ubee.api.models.LocationAddress;

/**
 * The addresses already found, by their coordinates.
 */
public class AddressCache {

    /** @return the address found for the coordinates, or null */
    public LocationAddress get(double latitude, double longitude) {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    public void put(LocationAddress address, double latitude, double longitude) {
        throw new UnsupportedOperationException("[ubee-location]");
    }
}
