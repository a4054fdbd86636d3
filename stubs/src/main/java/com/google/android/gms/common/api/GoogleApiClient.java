// Stand-in for Google Play services (client library): the client that connects an app to the
// services. Without the services app (Robolectric has none) it connects at once on the main
// thread, and fails only when the platform has no location service.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static class Builder {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

    public Builder(Context context) {
      this.context = context;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks c) {
      callbacks.add(c);
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
      failedListeners.add(l);
      return this;
    }

    /** The APIs need no set-up here: every one is served by the platform. */
    public Builder addApi(Object api) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(this);
    }
  }

  private final Context context;
  private final List<ConnectionCallbacks> callbacks;
  private final List<OnConnectionFailedListener> failedListeners;
  private final Handler main = new Handler(Looper.getMainLooper());
  protected boolean connecting;
  protected boolean connected;

  protected GoogleApiClient(Builder b) {
    context = b.context;
    callbacks = new ArrayList<ConnectionCallbacks>(b.callbacks);
    failedListeners = new ArrayList<OnConnectionFailedListener>(b.failedListeners);
  }

  public Context getContext() {
    return context;
  }

  public boolean isConnected() {
    return connected;
  }

  public boolean isConnecting() {
    return connecting;
  }

  /** Connects on the main thread; a disconnect() before that cancels it. */
  public void connect() {
    if (connected || connecting) {
      return;
    }
    connecting = true;
    main.post(new Runnable() {
      @Override
      public void run() {
        if (!connecting) {
          return;
        }
        connecting = false;
        if (context.getSystemService(Context.LOCATION_SERVICE) == null) {
          for (OnConnectionFailedListener l : failedListeners) {
            // The result carries no error code here, unlike Play services, where it tells why
            // connecting failed.
            l.onConnectionFailed(new ConnectionResult());
          }
          return;
        }
        connected = true;
        for (ConnectionCallbacks c : callbacks) {
          // Nothing here ever calls onConnectionSuspended, which Play services calls when its
          // connection to the services is lost.
          c.onConnected(null);
        }
      }
    });
  }

  /** Updates asked for through this client stop coming once it is disconnected. */
  public void disconnect() {
    connecting = false;
    connected = false;
  }
}
