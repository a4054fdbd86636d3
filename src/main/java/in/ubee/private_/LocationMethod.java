/*
 * Holds only POWER_SAVING, so callers that test for it meet no other case.
 */
package in.ubee.private_;

/**
 * How {@code LocationService} follows the location: POWER_SAVING by scheduled fixes; anything
 * else by continuous updates.
 */
public enum LocationMethod {
    POWER_SAVING
}
