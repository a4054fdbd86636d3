/*
 * Every broadcast goes to a new handler from AdActionDispatcher's factory, with the application
 * context rather than the receiver's short-lived one.
 */
package in.ubee.api.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the SDK's broadcasts: geofence transitions and alarms, notification clicks and the
 * device's boot.
 */
public class AdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AdActionDispatcher.getFactory().create().handleIntent(context.getApplicationContext(), intent);
    }
}
