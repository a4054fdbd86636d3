/*
 * Builds the JSON body, with "device_id" and "category_ids", that carries a device id and a list
 * of category ids.
 */
package in.ubee.private_;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The body that tells the ad server which geofence categories this device's user visited.
 */
public class ProfileInterestsPayload {

    private final String deviceId;
    private final List<String> categoryIds;

    public ProfileInterestsPayload(String deviceId, List<String> categoryIds) {
        this.deviceId = deviceId;
        this.categoryIds = categoryIds;
    }

    public JSONObject parseToJSON() {
        try {
            // For example, id "d1" with categories ["a", "b"] gives
            // {"device_id":"d1","category_ids":["a","b"]}. A null deviceId leaves out the
            // device_id key, because JSONObject.put removes a key when given null.
            return new JSONObject().put("device_id", deviceId).put("category_ids", new JSONArray(categoryIds));
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
