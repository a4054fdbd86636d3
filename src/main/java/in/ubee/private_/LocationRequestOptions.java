package in.ubee.private_;

/**
 * How a one-off location request of the SDK is served (see {@link LocationUpdates}); the
 * defaults ask for a single fix.
 */
public class LocationRequestOptions {
}
