/*
 * A serializable snapshot copied out of an android.location.Address at construction. It keeps the
 * first address line, the city, state, country, postal code and coordinates.
 */
package in.ubee.api.models;

import android.location.Address;

import java.io.Serializable;

/**
 * The postal address of a place.
 */
public class LocationAddress implements Serializable {

    private static final long serialVersionUID = -7310581036629208113L;

    private final String addressLine;
    private final String city;
    private final String state;
    private final String country;
    private final String postalCode;
    private final double latitude;
    private final double longitude;

    public LocationAddress(Address address) {
        // getMaxAddressLineIndex is -1 when the address has no lines, and only in that case is
        // addressLine null.
        addressLine = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        city = address.getLocality();
        state = address.getAdminArea();
        country = address.getCountryName();
        postalCode = address.getPostalCode();
        // NaN marks an unknown coordinate, because 0 is a real place. Test it with Double.isNaN,
        // since NaN never equals itself.
        latitude = address.hasLatitude() ? address.getLatitude() : Double.NaN;
        longitude = address.hasLongitude() ? address.getLongitude() : Double.NaN;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
