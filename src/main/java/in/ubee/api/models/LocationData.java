package in.ubee.api.models;

import in.ubee.private_.LocationProto;

/**
 * What the device sees of its location, sent to the locate service.
 */
public class LocationData {

    private String authToken;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public LocationProto.LocateRequest toProto() {
        throw new UnsupportedOperationException("[ubee-location]");
    }
}
