// Stand-in for Google Play services (client library): the outcome of a call that returns no other
// data. The project only casts a Result to it.
package com.google.android.gms.common.api;

/**
 * Empty here, unlike the Play services Status, which reports success and a status code.
 */
public final class Status implements Result {
}
