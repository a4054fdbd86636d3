/*
 * Starts the in.ubee SDK on the bare application with ads keys and turns notification ads on. It
 * then feeds the SDK GPS fixes through walkTo: one inside a geofence, then two about 1.1 km away.
 * It prints the v3 API requests, looks up the resulting notification and, if there is one, fires
 * its tap intent and prints which activity it started.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays an app of in.ubee with geofencing and notification ads under Robolectric and prints what
 * comes back. Its own class, so its own JVM: the in.ubee SDK sets itself up once per process, with
 * the keys of its first Ubee.init.
 */
@RunWith(RobolectricTestRunner.class)
public class UbeeGeofenceExample {

  /** The device reports a fix, and the SDK's requests run. */
  static void walkTo(Context context, double latitude, double longitude) throws InterruptedException {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(latitude);
    fix.setLongitude(longitude);
    // Timestamped now so the fix counts as fresh; simulateLocation delivers it to every registered
    // listener, and awaitRequests gives follow-up requests about 2 s.
    fix.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    Example.awaitRequests();
  }

  @Test public void ubeeGeofencingAndNotificationAds() throws Exception {
    stubs.ubeeserver.UbeeServer server = stubs.ubeeserver.UbeeServer.start();
    android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // The app opens the ads' offer links itself.
    android.content.pm.ResolveInfo offers = new android.content.pm.ResolveInfo();
    offers.activityInfo = new android.content.pm.ActivityInfo();
    offers.activityInfo.packageName = "com.shop.example";
    offers.activityInfo.name = "com.shop.example.Offers";
    // Without this ResolveInfo, Robolectric's package manager resolves the offer's VIEW intent to
    // nothing; with it, the intent resolves to the Offers activity.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(
      android.content.Intent.ACTION_VIEW, android.net.Uri.parse("shop://offers/coffee")), offers);

    System.out.println("== U1 in.ubee start with keys, U19 notification ads on");
    in.ubee.api.UbeeOptions options = in.ubee.api.UbeeOptions.newInstance(app);
    options.setAdsKey("ads-key", "ads-secret");
    in.ubee.api.Ubee.init(app, options);
    in.ubee.api.Ubee.setNotificationAdEnabled(app, true);
    Example.awaitRequests();
    System.out.println("  notification ads enabled: " + in.ubee.api.Ubee.isNotificationAdEnabled(app));

    System.out.println("== U20 the device is at 40.0002, -75 (in the \"push\" geofence store-12), then walks 1.1 km north");
    // From 40.0002 to 40.0101 is 0.0099 degrees of latitude, about 1.1 km at roughly 111 km per
    // degree. The far point is then reported a second time.
    walkTo(app, 40.0002, -75.0);
    walkTo(app, 40.0101, -75.0);
    walkTo(app, 40.0101, -75.0);
    for (String request : server.requests()) {
      if (request.contains("/api/v3/")) {
        // The regex cuts each request from its device object to the end of the line, since .*
        // stops at a newline.
        System.out.println("  server got: " + request.replaceAll("\"device\":\\{.*", "..."));
      }
    }
    android.app.NotificationManager manager =
      (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Null means nothing was posted under this id, and the tap part below is skipped.
    android.app.Notification shown = shadowOf(manager).getNotification(8233);
    System.out.println("  notification: " + (shown == null ? "none"
      : shadowOf(shown).getContentTitle() + " / " + shadowOf(shown).getContentText()));

    if (shown != null) {
      System.out.println("== U21 a tap on it reaches AdReceiver");
      // Fires the notification's PendingIntent as a tap would; the activity it leads to is then
      // read from the recorded starts.
      shown.contentIntent.send();
      Example.awaitRequests();
      android.content.Intent opened = shadowOf(app).getNextStartedActivity();
      System.out.println("  started: " + (opened == null ? "nothing" : opened.getComponent().getClassName()));
    }
    server.stop();
  }
}
