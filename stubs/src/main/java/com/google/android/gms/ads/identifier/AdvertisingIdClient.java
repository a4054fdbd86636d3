// Stand-in for Google Play services' ads-identifier client (play-services-ads-identifier): the
// served client asks the Play services app for the advertising id, and Robolectric has no such
// app. Only the members called. The device has the services when the package
// com.google.android.gms is installed (a run installs it through Robolectric's package manager);
// their id is a random UUID made at the first request and kept, as the services keep it until the
// user resets it.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
  private static final String SERVICES_PACKAGE = "com.google.android.gms";

  public static final class Info {
    private final String id;

    Info(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }

  /**
   * Works on any thread here, unlike Play services, whose getAdvertisingIdInfo throws
   * IllegalStateException when called on the main thread.
   */
  public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException {
    try {
      context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
    } catch (PackageManager.NameNotFoundException e) {
      throw new GooglePlayServicesNotAvailableException(1); // ConnectionResult.SERVICE_MISSING
    }
    synchronized (AdvertisingIdClient.class) {
      SharedPreferences services = context.getSharedPreferences(SERVICES_PACKAGE + ".ads.identifier", Context.MODE_PRIVATE);
      String id = services.getString("adid", null);
      if (id == null) {
        id = UUID.randomUUID().toString();
        services.edit().putString("adid", id).commit();
      }
      return new Info(id);
    }
  }
}
