// Stand-in for Google Play services (client library): the outcome of a call to the services.
// The project only names the type.
package com.google.android.gms.common.api;

/**
 * Declares no getStatus here, unlike the Play services Result.
 */
public interface Result {
}
