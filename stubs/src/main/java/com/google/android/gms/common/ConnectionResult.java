// Stand-in for Google Play services (client library): the outcome handed to a failed
// connection's listener. The project only names the type.
package com.google.android.gms.common;

/**
 * Empty here, unlike Play services, whose result carries an error code.
 */
public class ConnectionResult {
}
