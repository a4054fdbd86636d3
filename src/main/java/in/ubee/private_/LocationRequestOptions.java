/*
 * Carries no state: every instance reports the same 30-second timeout.
 */
package in.ubee.private_;

/**
 * How a one-off location request of the SDK is served (see {@link LocationUpdates}); the
 * defaults ask for a single fix.
 */
public class LocationRequestOptions {

    /** How long a single request waits for a fix before it fails. */
    private static final long DEFAULT_TIMEOUT_MILLIS = 30 * 1000;

    /**
     * LocationUpdates reads this once, when each single request is created.
     */
    public long getTimeout() {
        return DEFAULT_TIMEOUT_MILLIS;
    }
}
