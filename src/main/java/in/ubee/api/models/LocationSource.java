package in.ubee.api.models;

/**
 * Where a location comes from; handed back with each location or location error.
 */
public interface LocationSource {
}
