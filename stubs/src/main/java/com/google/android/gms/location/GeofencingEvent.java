// Stand-in for Google Play services location (works only with the Play services app on a device,
// absent under Robolectric): a geofence transition read back from the broadcast that reports it.
// Only the members the project calls.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.List;

public class GeofencingEvent {
  private final boolean error;
  private final int geofenceTransition;
  private final List<Geofence> triggeringGeofences;

  private GeofencingEvent(boolean error, int geofenceTransition, List<Geofence> triggeringGeofences) {
    this.error = error;
    this.geofenceTransition = geofenceTransition;
    this.triggeringGeofences = triggeringGeofences;
  }

  public static GeofencingEvent fromIntent(Intent intent) {
    throw new UnsupportedOperationException("[ubee-geofence-notify]");
  }

  public boolean hasError() {
    return error;
  }

  public int getGeofenceTransition() {
    return geofenceTransition;
  }

  public List<Geofence> getTriggeringGeofences() {
    return triggeringGeofences;
  }
}
