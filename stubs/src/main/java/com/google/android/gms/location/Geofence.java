// Stand-in for Google Play services location (works only with the Play services app on a device,
// absent under Robolectric): a circular region whose entries and exits are watched. Only the
// members the project calls.
package com.google.android.gms.location;

public interface Geofence {
  int GEOFENCE_TRANSITION_ENTER = 1;
  int GEOFENCE_TRANSITION_EXIT = 2;

  String getRequestId();

  /** A built geofence: what GeofencingApi watches. */
  final class Circle implements Geofence {
    final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;

    Circle(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expirationDuration) {
      this.requestId = requestId;
      this.transitionTypes = transitionTypes;
      this.latitude = latitude;
      this.longitude = longitude;
      this.radius = radius;
      this.expirationDuration = expirationDuration;
    }

    @Override
    public String getRequestId() {
      return requestId;
    }
  }

  final class Builder {
    private String requestId;
    private int transitionTypes;
    private double latitude;
    private double longitude;
    private float radius;
    private long expirationDuration;
    private int notificationResponsiveness;

    public Builder setRequestId(String requestId) {
      this.requestId = requestId;
      return this;
    }

    public Builder setTransitionTypes(int transitionTypes) {
      this.transitionTypes = transitionTypes;
      return this;
    }

    public Builder setCircularRegion(double latitude, double longitude, float radius) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.radius = radius;
      return this;
    }

    public Builder setExpirationDuration(long durationMillis) {
      this.expirationDuration = durationMillis;
      return this;
    }

    /**
     * Stored but never passed to Circle, so it has no effect here.
     */
    public Builder setNotificationResponsiveness(int responsivenessMillis) {
      this.notificationResponsiveness = responsivenessMillis;
      return this;
    }

    /**
     * Builds without checks, unlike Play services, which throws when the request id, transition
     * types, circular region or expiration duration is unset.
     */
    public Geofence build() {
      return new Circle(requestId, transitionTypes, latitude, longitude, radius, expirationDuration);
    }
  }
}
