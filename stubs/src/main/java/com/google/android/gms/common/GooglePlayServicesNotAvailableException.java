// Stand-in for Google Play services (client library): thrown when the device lacks the Play
// services app, with the ConnectionResult code that says so.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
  public final int errorCode;

  public GooglePlayServicesNotAvailableException(int errorCode) {
    super("Google Play services is not available (" + errorCode + ")");
    this.errorCode = errorCode;
  }
}
