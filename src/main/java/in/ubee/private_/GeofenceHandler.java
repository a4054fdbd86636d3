package in.ubee.private_;

import android.content.Context;

import in.ubee.api.ads.geofencing.GeofenceListener;
import in.ubee.api.ads.geofencing.SimpleGeofence;
import in.ubee.api.models.GeofenceEvent;

import java.util.ArrayList;

/**
 * The SDK's own listener of the geofencing module, started with it when enabled.
 */
public final class GeofenceHandler implements GeofenceListener {

    private static GeofenceHandler instance;

    private final Context appContext;

    private GeofenceHandler(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized GeofenceHandler getInstance(Context context) {
        if (instance == null) {
            instance = new GeofenceHandler(context);
        }
        return instance;
    }

    public static boolean isEnabled(Context context) {
        throw new UnsupportedOperationException("[ubee-geofence-notify]");
    }

    @Override
    public String getListenerName() {
        throw new UnsupportedOperationException("[ubee-geofence-notify]");
    }

    @Override
    public void onGeofenceTransition(int transition, ArrayList<SimpleGeofence> geofences, GeofenceEvent event) {
        throw new UnsupportedOperationException("[ubee-geofence-notify]");
    }

    @Override
    public void onGeofenceStatusChanged(ArrayList<SimpleGeofence> geofences, GeofenceEvent event) {
        throw new UnsupportedOperationException("[ubee-geofence-notify]");
    }
}
