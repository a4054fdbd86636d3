/*
 * Finds a cached device location by checking either location permission, then asking each enabled
 * provider for its last fix and keeping the newest.
 */
package com.dradero.inmobi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

public class Utils {
  /**
   * The most recent last-known fix over the enabled location providers; null when there is none
   * or the app may not read the location.
   */
  public static Location getLastKnownLocation(Activity activity) {
    // Either permission is enough; only when both are denied does it return null without touching
    // LocationManager.
    if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
          != PackageManager.PERMISSION_GRANTED
        && activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
          != PackageManager.PERMISSION_GRANTED) return null;
    LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    Location best = null;
    for (String provider : manager.getProviders(true)) {
      Location location = manager.getLastKnownLocation(provider);
      // Strict greater-than keeps the first of equal times: GPS at 1000 ms and network at 2000 ms
      // picks network.
      if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
    }
    return best;
  }
}
