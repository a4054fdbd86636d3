/*
 * Builds the JSON body of a geofence fetch from an optional location event and a list of listener
 * names. toJSON is the only output, and the shown code does not use its Context.
 */
package in.ubee.api.ads.geofencing;

import android.content.Context;
import android.support.annotation.Nullable;

import in.ubee.api.models.GeofenceEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the geofence service is asked for: the geofences around the current location for the
 * given listeners.
 */
public class GeofenceQuery {

    @Nullable
    private final GeofenceEvent currentLocation;
    private final List<String> listenerNames;

    public GeofenceQuery(@Nullable GeofenceEvent currentLocation, List<String> listenerNames) {
        this.currentLocation = currentLocation;
        this.listenerNames = listenerNames;
    }

    /**
     * @return {"lat": number, "lng": number, "retail_id": string, "listeners": [string]}; the
     * location keys only when a location is known, "retail_id" only inside a retail.
     */
    public JSONObject toJSON(Context context) throws JSONException {
        final JSONObject json = new JSONObject();
        // With no location the body holds only the listener list, for example {"listeners":
        // ["a"]}.
        if (currentLocation != null) {
            json.put("lat", currentLocation.getLatitude());
            json.put("lng", currentLocation.getLongitude());
            if (currentLocation.isInsideRetail()) {
                json.put("retail_id", currentLocation.getRetailId());
            }
        }
        // The array keeps the order of listenerNames, and an empty list still sends the key with
        // [].
        json.put("listeners", new JSONArray(listenerNames));
        return json;
    }
}
