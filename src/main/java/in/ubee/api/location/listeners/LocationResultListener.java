package in.ubee.api.location.listeners;

/**
 * The listener of the SDK's own one-off location requests.
 */
public interface LocationResultListener extends LocationListener {
}
