/*
 * Keeps a Google Play services location client connected in the background so the SDK can ask for
 * the device's last known location. with() disconnects any earlier client and builds a new one,
 * which connects asynchronously. onConnected marks it ready and, if the cached fix is missing,
 * older than a minute or less precise than 1000 m, asks for a single fresh update, which
 * onLocationChanged then unregisters. getLastLocation returns null until onConnected has run, and
 * again after a failure or suspension clears the ready flag.
 */
package com.velneza.sdk.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velneza.sdk.common.AgLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static LocationManager mInstance;

    private GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Gate for getLastLocation: false from construction until onConnected succeeds, and set back
     * to false on connection failure, on suspension or on any exception inside onConnected.
     */
    private Boolean mIsReady;

    private final static int SECOND = 1000;
    /**
     * Used for the one-shot balanced-power request; since setNumUpdates(1) is set, only the first
     * result arrives.
     */
    private static long HIGH_PRIORITY_UPDATE_INTERVAL = 5 * SECOND; // In milliseconds
    private static long HIGH_PRIORITY_FAST_INTERVAL = 1 * SECOND; // In milliseconds
    /**
     * A cached fix counts as fresh only if it is at most this old and its accuracy is within
     * DEFAULT_RADIUS metres.
     */
    private static long FRESH_LOCATION_INTERVAL = 60 * SECOND; // In milliseconds
    private static int DEFAULT_RADIUS = 1000;


    private LocationManager() {

    }

    private LocationManager(Context context) {
        mIsReady = false;
        try {
            // Any Throwable while building or connecting is swallowed. That leaves
            // mGoogleApiClient null or unconnected and mIsReady false, so getLastLocation keeps
            // returning null.
            mGoogleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            mGoogleApiClient.connect();
        } catch (Throwable t) {
        }

    }

    /**
     * Disconnects the current client but keeps mInstance, so getInstance still returns that object
     * until with() runs again.
     */
    public static void destroy() {
        if (mInstance != null && mInstance.mGoogleApiClient != null) {
            try {
                mInstance.mGoogleApiClient.disconnect();
            } catch (Throwable t) {
            }
        }
    }

    public static LocationManager getInstance() {
        if (mInstance == null)
            throw new IllegalStateException("Initialize location manger using LocationManager.with(...) before usage");

        return mInstance;
    }

    private boolean isLocationFresh(Location location) {
        // Example: a fix taken 30 s ago with 50 m accuracy is fresh; one taken 90 s ago, or one
        // with 1500 m accuracy, is not. Null is never fresh.
        return (location != null && (System.currentTimeMillis() - location.getTime()) <= FRESH_LOCATION_INTERVAL && location.getAccuracy() <= DEFAULT_RADIUS);
    }

    public static void with(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        // The client of an earlier set-up is disconnected before it is replaced.
        destroy();
        mInstance = new LocationManager(context);
    }

    @Nullable
    public Location getLastLocation() {
        Location location = null;
        try {
            if (mIsReady) {
                location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
        } catch (Exception e) {
            AgLog.d(e.toString());
        }
        return location;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        try {
            mIsReady = true;

            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (!isLocationFresh(lastLocation)) {
                // A request is built only when the cached fix is missing or stale, so a fresh
                // cache means no update request at all.
                mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                mLocationRequest.setFastestInterval(HIGH_PRIORITY_FAST_INTERVAL);
                mLocationRequest.setInterval(HIGH_PRIORITY_UPDATE_INTERVAL);
                mLocationRequest.setNumUpdates(1);

                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }

            if (lastLocation != null) {
                AgLog.d("Location services connected with location lat=" + Double.toString(lastLocation.getLatitude()) + " lon=" + Double.toString(lastLocation.getLongitude()));
            } else {
                AgLog.d("Location services connected, but no location could be read");
            }

        } catch (Exception e) {
            AgLog.d(e.toString());
            mIsReady = false;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mIsReady = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        mIsReady = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // mLocationRequest is set only when onConnected asked for an update, so this guard skips
        // removal when no request was made.
        if (mGoogleApiClient == null || mLocationRequest == null) {
            return;
        }

        try {
            // Removing the listener after the first fix keeps it from staying registered; failures
            // here are ignored.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Throwable t) {
        }
    }
}
