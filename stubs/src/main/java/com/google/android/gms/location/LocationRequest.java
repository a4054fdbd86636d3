// Stand-in for Google Play services location: how often, and how many, fused location updates
// are wanted. Every priority is served alike, by all enabled platform providers.
package com.google.android.gms.location;

public class LocationRequest {
  public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

  long interval;
  long fastestInterval;
  int numUpdates = Integer.MAX_VALUE;

  public static LocationRequest create() {
    return new LocationRequest();
  }

  /**
   * The priority is ignored here; Play services keeps it and serves the request by it.
   */
  public LocationRequest setPriority(int priority) {
    return this;
  }

  public LocationRequest setInterval(long millis) {
    interval = millis;
    return this;
  }

  public LocationRequest setFastestInterval(long millis) {
    fastestInterval = millis;
    return this;
  }

  public LocationRequest setNumUpdates(int numUpdates) {
    this.numUpdates = numUpdates;
    return this;
  }
}
