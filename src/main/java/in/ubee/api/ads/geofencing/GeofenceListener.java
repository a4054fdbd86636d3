package in.ubee.api.ads.geofencing;

import in.ubee.api.models.GeofenceEvent;

import java.util.ArrayList;

/**
 * Hears about the geofences of the geofencing module. Listeners are registered through
 * {@link GeofenceManager}; their names go into the query that fetches the geofences.
 */
public interface GeofenceListener {

    /** @return the name this listener is known by at the geofence service. */
    String getListenerName();

    /**
     * Called on the UI thread when the device crosses the given geofences.
     *
     * @param transition the transition flags, as in {@link com.google.android.gms.location.Geofence}
     */
    void onGeofenceTransition(int transition, ArrayList<SimpleGeofence> geofences, GeofenceEvent event);

    /** Called on the UI thread when a visit check finds the device within the given geofences. */
    void onGeofenceStatusChanged(ArrayList<SimpleGeofence> geofences, GeofenceEvent event);
}
