/*
 * Immutable retail location read from one JSON object, with a helper that parses a whole array in
 * order.
 */
package in.ubee.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A retail (a mall, a shop chain's site) ({"id", "name", "lat", "lng"}).
 */
public class Retail implements Serializable {

    private static final long serialVersionUID = 8723516640813420651L;

    private final String id;
    private final String name;
    private final double latitude;
    private final double longitude;

    public Retail(JSONObject json) throws JSONException {
        // Only "id" is required; a missing one throws JSONException, which aborts
        // parseListFromJSONArray for the whole array.
        id = json.getString("id");
        name = json.optString("name", null);
        // optDouble gives NaN when "lat" or "lng" is missing or not numeric, so callers see NaN
        // rather than 0.
        latitude = json.optDouble("lat");
        longitude = json.optDouble("lng");
    }

    public static List<Retail> parseListFromJSONArray(JSONArray array) throws JSONException {
        List<Retail> retails = new ArrayList<Retail>();
        for (int i = 0; i < array.length(); i++) {
            retails.add(new Retail(array.getJSONObject(i)));
        }
        return retails;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
