package in.ubee.private_;

import android.content.Context;

import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.location.listeners.LocationResultListener;
import in.ubee.api.models.LocationSource;

/**
 * The SDK's location: the fixes the app and the SDK ask for, single or continuous.
 */
public final class LocationUpdates {

    private LocationUpdates() {
    }

    /** Starts the location of the SDK (the LOCATION feature). */
    public static void start(Context context) {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    /** Brings the location of the SDK up to date. */
    public static void refresh(Context context) {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    /** Asks for a fresh location for the SDK's own use, with no one to tell. */
    public static void request(Context context) {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    /**
     * Asks for one location; the listener hears once, unless the request is cancelled by its tag
     * first.
     */
    public static void request(Context context, LocationResultListener listener,
                               LocationRequestOptions options, String tag) {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    /** Drops every pending request made with the tag; their listeners hear nothing. */
    public static void cancel(Context context, String tag) {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    public static void requestSingleUpdate(Context context, LocationListener listener, LocationSource source) {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    /** Updates go on until {@link #removeUpdates} is called with the same listener. */
    public static void requestUpdates(Context context, LocationListener listener, LocationSource source) {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    public static void removeUpdates(Context context, LocationListener listener) {
        throw new UnsupportedOperationException("[ubee-location]");
    }
}
