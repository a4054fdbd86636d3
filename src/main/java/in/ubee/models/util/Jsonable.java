package in.ubee.models.util;

import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A model that reads itself from and writes itself to JSON.
 */
public interface Jsonable extends Serializable {

    void parseFromJSON(JSONObject json) throws InvalidMappingException;

    JSONObject parseToJSON() throws InvalidMappingException;
}
