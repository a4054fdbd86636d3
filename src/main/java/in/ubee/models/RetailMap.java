/*
 * Immutable retail map read from a JSON object, with a helper that parses an array in order.
 */
package in.ubee.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One map (a floor) of a retail ({"id", "name"}).
 */
public class RetailMap implements Serializable {

    private static final long serialVersionUID = -1902734018837729134L;

    private final String id;
    private final String name;

    public RetailMap(JSONObject json) throws JSONException {
        // "id" is required, and a missing one throws and fails the whole array parse; a missing
        // "name" becomes null.
        id = json.getString("id");
        name = json.optString("name", null);
    }

    public static List<RetailMap> parseListFromJSONArray(JSONArray array) throws JSONException {
        List<RetailMap> maps = new ArrayList<RetailMap>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object.
            maps.add(new RetailMap(array.getJSONObject(i)));
        }
        return maps;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
