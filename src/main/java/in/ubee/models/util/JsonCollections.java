/*
 * Static helpers that move strings between JSON arrays and Java collections, accepting null input
 * on both sides.
 */
package in.ubee.models.util;

import org.json.JSONArray;

import java.util.Collection;
import java.util.Set;

/**
 * String collections to and from JSON arrays.
 */
public final class JsonCollections {

    private JsonCollections() {
    }

    public static void fillSet(JSONArray array, Set<String> set) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries for which optString gives null are skipped. Values are added to the
                // caller's set, so existing entries stay and duplicates collapse.
                String value = array.optString(i, null);
                if (value != null) {
                    set.add(value);
                }
            }
        }
    }

    public static JSONArray toJsonArray(Collection<String> values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }
}
