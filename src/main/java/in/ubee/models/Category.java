/*
 * Value object for an ad category. It converts lists to and from JSON arrays, compares id and name
 * with null-tolerant equals and hashCode, and offers a case-insensitive comparator by name. A null
 * name survives a round trip, since writing omits it and reading gives null back.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An ads category ({"id": .., "name": ..}).
 */
public class Category implements Serializable {

    private static final long serialVersionUID = -5050312946460870226L;

    private final String id;
    private final String name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static List<Category> parseListFromJSONArray(JSONArray array) throws JSONException {
        List<Category> categories = new ArrayList<Category>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // "id" is required: a missing one throws JSONException and ends the parse of the whole
            // list. A missing "name" becomes null.
            categories.add(new Category(json.getString("id"), json.optString("name", null)));
        }
        return categories;
    }

    public static JSONArray parseListToJSONArray(List<Category> categories) throws InvalidMappingException {
        JSONArray array = new JSONArray();
        try {
            for (Category category : categories) {
                // A null name writes no "name" key, because JSONObject.put removes the mapping for
                // a null value.
                array.put(new JSONObject().put("id", category.id).put("name", category.name));
            }
        } catch (JSONException e) {
            throw new InvalidMappingException("Invalid category");
        }
        return array;
    }

    /**
     * Orders by name, ignoring case.
     */
    public static Comparator<Category> getComparator() {
        return new Comparator<Category>() {
            @Override
            public int compare(Category a, Category b) {
                // A null name sorts as the empty string, so unnamed categories come first. Because
                // case is ignored, "apple" sorts before "Banana".
                String x = a.name == null ? "" : a.name;
                String y = b.name == null ? "" : b.name;
                return x.compareToIgnoreCase(y);
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Category)) {
            return false;
        }
        Category other = (Category) o;
        return (id == null ? other.id == null : id.equals(other.id))
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, in step with equals treating two nulls as equal.
        return (id == null ? 0 : id.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
    }

    @Override
    public String toString() {
        // Returns null when the category has no name.
        return name;
    }
}
