// Stand-in for Google Play services (client library): the outcome of a call still running, handed
// to a callback once it is known.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
  public abstract void setResultCallback(ResultCallback<? super R> callback);
}
