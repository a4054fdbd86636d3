/*
 * Refreshes the SDK's location updates whenever the device's location providers change. The first
 * call to start registers one broadcast receiver for the system's providers-changed broadcast, and
 * each broadcast it hears calls LocationUpdates.refresh. The receiver is kept in a static field
 * and is never unregistered here.
 */
package in.ubee.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Watches the device's location settings for the LOCATION feature: when a location provider is
 * switched on or off, the SDK's location updates are refreshed.
 */
public final class LocationWatcher {

    private static BroadcastReceiver receiver;

    private LocationWatcher() {
    }

    public static synchronized void start(Context context) {
        // Later calls do nothing, so the receiver is registered only once however many times start
        // runs.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocationUpdates.refresh(context);
            }
        };
        // It registers on the application context, so the receiver is not tied to the lifetime of
        // the context passed in.
        context.getApplicationContext().registerReceiver(receiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }
}
