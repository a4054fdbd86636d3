/*
 * Parses a locate service answer into immutable coordinates and an optional retail id.
 * isInsideRetail is true exactly when a non-empty id was present.
 */
package in.ubee.api.models;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location of the device: where it is, and the retail it is inside, if any.
 */
public class GeofenceEvent {

    private final double latitude;
    private final double longitude;
    @Nullable
    private final String retailId;

    /**
     * @param json {"lat": number, "lng": number, "retail_id": string}, as the locate service
     *             answers; "retail_id" only when the device is inside a retail
     */
    public GeofenceEvent(JSONObject json) throws JSONException {
        // A missing or non-numeric lat or lng throws JSONException, so no event ever exists
        // without both coordinates.
        latitude = json.getDouble("lat");
        longitude = json.getDouble("lng");
        final String retail = json.isNull("retail_id") ? null : json.getString("retail_id");
        // An empty id counts as absent: {"retail_id": ""} leaves retailId null and isInsideRetail
        // false.
        retailId = retail == null || retail.isEmpty() ? null : retail;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isInsideRetail() {
        return retailId != null;
    }

    @Nullable
    public String getRetailId() {
        return retailId;
    }
}
