/*
 * Holds the profile only as JSON text. parseFromJSON stores an object's text, parseToJSON parses
 * it back into a new object, and getSavedProfile builds an instance from the saved preference.
 * Equality and the hash code follow that text exactly.
 */
package in.ubee.api.profile;

import android.content.Context;

import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The user's profile sent with ad requests, kept as the JSON object the server knows. The saved
 * profile is stored in the preferences file "in.ubee.api.user_profile" under "user_profile".
 */
public class UserProfile implements Serializable {

    /**
     * Starts as the empty object, so a fresh profile gives an empty JSONObject and equals any
     * other fresh profile.
     */
    private String json = "{}";

    public UserProfile() {
    }

    /**
     * @return the saved profile, or null when none is saved or it cannot be read
     */
    public static UserProfile getSavedProfile(Context context) {
        String saved = context.getSharedPreferences("in.ubee.api.user_profile", Context.MODE_PRIVATE)
                .getString("user_profile", null);
        if (saved == null) {
            return null;
        }
        // Saved text that does not parse as a JSON object is treated like nothing saved and gives
        // null.
        try {
            UserProfile profile = new UserProfile();
            profile.parseFromJSON(new JSONObject(saved));
            return profile;
        } catch (JSONException e) {
            return null;
        }
    }

    public void parseFromJSON(JSONObject json) {
        this.json = json.toString();
    }

    public JSONObject parseToJSON() throws InvalidMappingException {
        try {
            // Each call parses the text again, so changes to the returned object never reach this
            // profile.
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new InvalidMappingException("Invalid JSONMapping for UserProfile");
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserProfile && json.equals(((UserProfile) o).json);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }
}
