/*
 * Kinds of location failure, each carrying a display string.
 */
package in.ubee.api.location;

public enum LocationError {

    WIFI_UNAVAILABLE("Wifi Unavailable"), GPS_UNAVAILABLE("Gps Unavailable"), NETWORK_UNAVAILABLE("Network Unavailable"),
    UNAUTHORIZED("Unauthorized"), TEMPORARY_UNAVAILABLE("Temporary_Unavailable"), UNAVAILABLE("Unavailable"),
    INTERNAL_ERROR("Internal error");

    private String mValue;

    private LocationError(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * toString returns the display string, not the constant name: TEMPORARY_UNAVAILABLE prints
     * Temporary_Unavailable, while valueOf accepts only the constant name.
     */
    @Override
    public String toString() {
        return mValue;
    }

}
