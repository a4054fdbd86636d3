// Stand-in for Google Play services location: the entry point to the location APIs. The fused
// location API gives the locations of Android's own LocationManager (the Play services app that
// fuses them is missing under Robolectric): the newest last known fix of its providers, and
// updates as its enabled providers deliver them, on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
  /** Names the location APIs to GoogleApiClient.Builder.addApi. */
  public static final Object API = new Object();

  public static final FusedLocation FusedLocationApi = new FusedLocation();

  /** Geofences (see GeofencingApi). */
  public static final GeofencingApi GeofencingApi = new GeofencingApi();

  public static class FusedLocation {
    private final Map<LocationListener, Updates> updates = new HashMap<LocationListener, Updates>();

    private static LocationManager platform(GoogleApiClient client) {
      return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the platform's providers; null when there is none or the client is not connected. */
    public Location getLastLocation(GoogleApiClient client) {
      if (!client.isConnected()) {
        return null;
      }
      LocationManager lm = platform(client);
      Location best = null;
      for (String provider : lm.getAllProviders()) {
        Location l = lm.getLastKnownLocation(provider);
        if (l != null && (best == null || l.getTime() > best.getTime())) {
          best = l;
        }
      }
      return best;
    }

    /**
     * Updates always arrive on the main thread here, whatever thread asks; Play services delivers
     * them on the calling thread's Looper and returns a PendingResult.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
      if (!client.isConnected()) {
        throw new IllegalStateException("GoogleApiClient is not connected");
      }
      removeLocationUpdates(client, listener);
      Updates u = new Updates(client, request, listener);
      synchronized (updates) {
        updates.put(listener, u);
      }
      LocationManager lm = platform(client);
      for (String provider : lm.getProviders(true)) {
        if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
          lm.requestLocationUpdates(provider, request.interval, 0f, u, Looper.getMainLooper());
        }
      }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
      Updates u;
      synchronized (updates) {
        u = updates.remove(listener);
      }
      if (u != null) {
        platform(u.client).removeUpdates(u);
      }
    }

    /** Hands the platform's fixes on to one listener, no faster than the request allows and no more than it asks. */
    private class Updates implements android.location.LocationListener {
      final GoogleApiClient client;
      final LocationRequest request;
      final LocationListener listener;
      int delivered;
      long lastTime;

      Updates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        this.client = client;
        this.request = request;
        this.listener = listener;
      }

      @Override
      public void onLocationChanged(Location location) {
        if (!client.isConnected()) {
          removeLocationUpdates(client, listener);
          return;
        }
        long now = SystemClock.elapsedRealtime();
        if (delivered > 0 && now - lastTime < request.fastestInterval) {
          return;
        }
        delivered++;
        lastTime = now;
        if (delivered >= request.numUpdates) {
          removeLocationUpdates(client, listener);
        }
        listener.onLocationChanged(location);
      }
    }
  }
}
