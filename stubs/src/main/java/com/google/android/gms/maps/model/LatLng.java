// Stand-in for Google Play services maps (works only with the Play services app on a device,
// absent under Robolectric): a point in degrees. Only the members the project calls.
package com.google.android.gms.maps.model;

public final class LatLng {
  public final double latitude;
  public final double longitude;

  public LatLng(double latitude, double longitude) {
    // Both values are stored unchanged; the Maps LatLng clamps latitude and wraps longitude.
    this.latitude = latitude;
    this.longitude = longitude;
  }
}
