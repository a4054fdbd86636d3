/*
 * A process-wide listener that the geofencing module reports transitions and status to. It keeps
 * only the application context and does nothing with the events but log them. getInstance creates
 * the single instance lazily under the class lock, and isEnabled simply asks GeofenceManager.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.ads.geofencing.GeofenceListener;
import in.ubee.api.ads.geofencing.GeofenceManager;
import in.ubee.api.ads.geofencing.SimpleGeofence;
import in.ubee.api.models.GeofenceEvent;

import java.util.ArrayList;

/**
 * The SDK's own listener of the geofencing module, started with it when enabled.
 */
public final class GeofenceHandler implements GeofenceListener {

    /**
     * Created on the first getInstance call; later calls return it, whatever context they pass.
     */
    private static GeofenceHandler instance;

    private final Context appContext;

    private GeofenceHandler(Context context) {
        // The application context outlives any activity passed in, so the static instance holds no
        // screen.
        appContext = context.getApplicationContext();
    }

    public static synchronized GeofenceHandler getInstance(Context context) {
        if (instance == null) {
            instance = new GeofenceHandler(context);
        }
        return instance;
    }

    /**
     * Enabled wherever geofencing may run: its geofences are what the geofencing module reports
     * visits to.
     */
    public static boolean isEnabled(Context context) {
        return GeofenceManager.isEnabled(context);
    }

    @Override
    public String getListenerName() {
        return "visits";
    }

    /** The visits are reported by the geofencing module itself; this only logs them. */
    @Override
    public void onGeofenceTransition(int transition, ArrayList<SimpleGeofence> geofences, GeofenceEvent event) {
        // The transition is logged as its raw integer code.
        Logger.debug("Geofence transition " + transition + " on " + geofences.size() + " geofence(s)");
    }

    @Override
    public void onGeofenceStatusChanged(ArrayList<SimpleGeofence> geofences, GeofenceEvent event) {
        Logger.debug("Within " + geofences.size() + " geofence(s)");
    }
}
