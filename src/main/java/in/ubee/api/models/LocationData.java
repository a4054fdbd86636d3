/*
 * Copies the fields of a platform Location at construction. Once an auth token has been set,
 * toProto turns these fields into the LocateRequest sent to the locate service.
 */
package in.ubee.api.models;

import android.location.Location;

import in.ubee.private_.LocationProto;

/**
 * What the device sees of its location, sent to the locate service.
 */
public class LocationData {

    /**
     * The only mutable field. toProto uses whatever token has been set by then, or null if none
     * has.
     */
    private String authToken;
    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final String provider;
    private final long time;

    public LocationData(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        provider = location.getProvider();
        time = location.getTime();
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public LocationProto.LocateRequest toProto() {
        return new LocationProto.LocateRequest(authToken, latitude, longitude, accuracy, provider, time);
    }
}
