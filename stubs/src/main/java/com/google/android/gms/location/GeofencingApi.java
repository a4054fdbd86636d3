// Stand-in for Google Play services location (works only with the Play services app on a device,
// absent under Robolectric): adds and removes the geofences whose transitions are broadcast to a
// PendingIntent. Reached through LocationServices.GeofencingApi. It watches the fixes of Android's
// LocationManager (as the fused location stand-in does), finds the geofences each fix enters or
// leaves, and sends their PendingIntent with the transition and the geofences' ids, which
// GeofencingEvent.fromIntent reads back. Only the members the project calls.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
  /** A geofence being watched for one PendingIntent. */
  private static class Watched {
    final PendingIntent pendingIntent;
    final Geofence.Circle fence;
    final int initialTrigger;
    final long expiresAt;
    /** Null until a fix has been seen. */
    Boolean inside;

    Watched(PendingIntent pendingIntent, Geofence.Circle fence, int initialTrigger) {
      this.pendingIntent = pendingIntent;
      this.fence = fence;
      this.initialTrigger = initialTrigger;
      long d = fence.expirationDuration;
      expiresAt = d == -1 ? Long.MAX_VALUE : d < 0 ? 0 : SystemClock.elapsedRealtime() + d;
    }
  }

  private final List<Watched> watched = new ArrayList<Watched>();
  private Context context;
  private final android.location.LocationListener fixes = new android.location.LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      evaluate(location);
    }
  };

  /**
   * No location permission is checked here, unlike Play services, which throws SecurityException
   * without ACCESS_FINE_LOCATION.
   */
  public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
    if (!client.isConnected()) {
      throw new IllegalStateException("GoogleApiClient is not connected");
    }
    synchronized (watched) {
      for (Geofence g : request.getGeofences()) {
        Geofence.Circle fence = (Geofence.Circle) g;
        // A geofence added again under its id replaces the one before.
        remove(pendingIntent, fence.requestId);
        watched.add(new Watched(pendingIntent, fence, request.getInitialTrigger()));
      }
      listen(client.getContext().getApplicationContext());
    }
    Location last = LocationServices.FusedLocationApi.getLastLocation(client);
    if (last != null) {
      evaluate(last);
    }
    // Always a success here, unlike Play services, which can fail with a status such as too many
    // geofences, or geofencing not available when location is off.
    return done();
  }

  public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
    synchronized (watched) {
      remove(pendingIntent, null);
    }
    return done();
  }

  private void remove(PendingIntent pendingIntent, String requestId) {
    for (Iterator<Watched> it = watched.iterator(); it.hasNext(); ) {
      Watched w = it.next();
      if (w.pendingIntent.equals(pendingIntent) && (requestId == null || requestId.equals(w.fence.requestId))) {
        it.remove();
      }
    }
  }

  private void listen(Context appContext) {
    if (context != null) {
      return;
    }
    context = appContext;
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    for (String provider : lm.getProviders(true)) {
      if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
        lm.requestLocationUpdates(provider, 0L, 0f, fixes, Looper.getMainLooper());
      }
    }
  }

  /**
   * Finds the transitions a fix makes: a geofence's first fix reports the initial trigger it was
   * added with (enter when inside, exit when outside); later fixes report each crossing. Only the
   * transition types a geofence was built with are sent. Expired geofences are dropped.
   */
  private void evaluate(Location location) {
    Map<PendingIntent, Map<Integer, ArrayList<String>>> events = new LinkedHashMap<PendingIntent, Map<Integer, ArrayList<String>>>();
    long now = SystemClock.elapsedRealtime();
    synchronized (watched) {
      for (Iterator<Watched> it = watched.iterator(); it.hasNext(); ) {
        Watched w = it.next();
        if (now >= w.expiresAt) {
          it.remove();
          continue;
        }
        float[] distance = new float[1];
        Location.distanceBetween(w.fence.latitude, w.fence.longitude, location.getLatitude(), location.getLongitude(), distance);
        boolean inside = distance[0] <= w.fence.radius;
        int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
        // Only enter and exit are computed; the Play services dwell transition is never reported
        // here.
        boolean report = w.inside == null ? (w.initialTrigger & transition) != 0 : w.inside != inside;
        w.inside = inside;
        if (report && (w.fence.transitionTypes & transition) != 0) {
          Map<Integer, ArrayList<String>> byTransition = events.get(w.pendingIntent);
          if (byTransition == null) {
            byTransition = new LinkedHashMap<Integer, ArrayList<String>>();
            events.put(w.pendingIntent, byTransition);
          }
          ArrayList<String> ids = byTransition.get(transition);
          if (ids == null) {
            ids = new ArrayList<String>();
            byTransition.put(transition, ids);
          }
          ids.add(w.fence.requestId);
        }
      }
    }
    for (Map.Entry<PendingIntent, Map<Integer, ArrayList<String>>> e : events.entrySet()) {
      for (Map.Entry<Integer, ArrayList<String>> t : e.getValue().entrySet()) {
        Intent fillIn = new Intent()
            .putExtra(GeofencingEvent.EXTRA_TRANSITION, t.getKey().intValue())
            .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, t.getValue());
        try {
          e.getKey().send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException ignored) {
          // The app cancelled its PendingIntent: nothing to deliver to.
        }
      }
    }
  }

  /** A call that succeeded; its callback runs on the main thread, after the call. */
  private static PendingResult<Status> done() {
    return new PendingResult<Status>() {
      @Override
      public void setResultCallback(final ResultCallback<? super Status> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            callback.onResult(new Status());
          }
        });
      }
    };
  }
}
