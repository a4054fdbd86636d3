/*
 * A callback for location requests. Each result delivers either a located event or a
 * LocationError, together with the LocationSource that produced it.
 */
package in.ubee.api.location.listeners;

import in.ubee.api.location.LocationError;
import in.ubee.api.models.GeofenceEvent;
import in.ubee.api.models.LocationSource;

/**
 * Receives the locations asked for, or the error that kept one from being found.
 */
public interface LocationListener {

    void onLocationReceived(GeofenceEvent location, LocationSource source);

    void onLocationError(LocationError error, LocationSource source);
}
