// Stand-in for Google Play services location (works only with the Play services app on a device,
// absent under Robolectric): adds and removes the geofences whose transitions are broadcast to a
// PendingIntent. Reached through LocationServices.GeofencingApi. Only the members the project calls.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GeofencingApi {
  public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
    throw new UnsupportedOperationException("[ubee-geofence-notify]");
  }

  public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
    throw new UnsupportedOperationException("[ubee-geofence-notify]");
  }
}
