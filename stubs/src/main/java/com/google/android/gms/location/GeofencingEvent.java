// Stand-in for Google Play services location (works only with the Play services app on a device,
// absent under Robolectric): a geofence transition read back from the broadcast that reports it.
// GeofencingApi writes the extras read here. Only the members the project calls.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
  static final String EXTRA_TRANSITION = "com.google.android.gms.location.stub.TRANSITION";
  static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stub.REQUEST_IDS";

  private final boolean error;
  private final int geofenceTransition;
  private final List<Geofence> triggeringGeofences;

  private GeofencingEvent(boolean error, int geofenceTransition, List<Geofence> triggeringGeofences) {
    this.error = error;
    this.geofenceTransition = geofenceTransition;
    this.triggeringGeofences = triggeringGeofences;
  }

  /** An intent that carries no transition gives an event with an error. */
  public static GeofencingEvent fromIntent(Intent intent) {
    // Reads only the extras this GeofencingApi writes, so an intent built with the real Play
    // services extras yields an event with an error here.
    int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
    ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
    if (transition == -1 || ids == null) {
      return new GeofencingEvent(true, -1, null);
    }
    List<Geofence> geofences = new ArrayList<Geofence>();
    for (String id : ids) {
      geofences.add(new Geofence.Builder().setRequestId(id).build());
    }
    return new GeofencingEvent(false, transition, geofences);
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
