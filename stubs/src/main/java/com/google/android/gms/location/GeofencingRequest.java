// Stand-in for Google Play services location (works only with the Play services app on a device,
// absent under Robolectric): the geofences to add and the transition to report at once for them.
// Only the members the project calls.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
  private final List<Geofence> geofences;
  private final int initialTrigger;

  private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
    this.geofences = geofences;
    this.initialTrigger = initialTrigger;
  }

  public List<Geofence> getGeofences() {
    return geofences;
  }

  public int getInitialTrigger() {
    return initialTrigger;
  }

  public static final class Builder {
    private final List<Geofence> geofences = new ArrayList<Geofence>();
    private int initialTrigger;

    public Builder addGeofences(List<Geofence> geofences) {
      this.geofences.addAll(geofences);
      return this;
    }

    public Builder setInitialTrigger(int initialTrigger) {
      this.initialTrigger = initialTrigger;
      return this;
    }

    /**
     * An empty list builds here; Play services throws IllegalArgumentException when no geofence
     * was added.
     */
    public GeofencingRequest build() {
      return new GeofencingRequest(new ArrayList<Geofence>(geofences), initialTrigger);
    }
  }
}
