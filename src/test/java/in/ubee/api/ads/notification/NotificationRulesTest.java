/*
 * Checks three rules of notification ads in one sequence, since each step starts from the state
 * the last one left. The first entry into the push fence fetches one ad; leaving and re-entering
 * within the minute fetches nothing more, and re-entering after the main looper's clock moves 61
 * seconds fetches again. Turning them off drops push fences from the geofence fetch and stops ad
 * requests, and turning them on is refused while the fine location permission is denied.
 */
package in.ubee.api.ads.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import in.ubee.api.Ubee;
import in.ubee.api.ads.geofencing.GeofenceRun;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of notification ads: at most one request a minute, none once they are off, and on
 * only with the location permission.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {

    /**
     * Prefix of every notification ad request, used to count them.
     */
    private static final String AD_FOR = "POST " + GeofenceRun.ADS + "/ad_for";

    private final GeofenceRun run = new GeofenceRun();

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void oneAdAMinuteNoneWhenOffAndOnOnlyWithTheLocationPermission() throws Exception {
        // Registers an activity for the ad's callback URL, as NotificationAdTest does.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.shop.example";
        info.activityInfo.name = "com.shop.example.Offers";
        shadowOf(run.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("shop://offers/coffee")), info);
        Ubee.init(run.app, run.options);
        Ubee.setNotificationAdEnabled(run.app, true);
        run.settle();
        // Latitude 40.0002 is inside the push fence; 40.0101 is about 1.1 km further north,
        // outside it.
        run.fix(40.0002, -75.0);
        assertTrue(run.await(() -> run.requests(AD_FOR).size() == 1));

        // Out of the "push" fence and back within the minute: no second request.
        run.move(40.0101, -75.0);
        run.move(40.0002, -75.0);
        // Still one request, since the re-entry came within the minute.
        assertEquals(1, run.requests(AD_FOR).size());

        // A minute later the next entry asks again.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        // After 61 seconds, just over the one-minute limit, leaving and re-entering brings the
        // second request.
        run.move(40.0101, -75.0);
        run.move(40.0002, -75.0);
        assertTrue(run.await(() -> run.requests(AD_FOR).size() == 2));

        // Off: the manager stops listening, and entries ask for nothing.
        Ubee.setNotificationAdEnabled(run.app, false);
        // settle lets the change take effect before the setting is read back.
        run.settle();
        assertFalse(Ubee.isNotificationAdEnabled(run.app));
        run.fix(40.0002, -75.0);
        List<String> fetches = run.requests("POST " + GeofenceRun.ADS + "/geofences");
        // The newest geofence fetch no longer asks for push notification fences.
        assertFalse(fetches.get(fetches.size() - 1).contains("push_notification"));
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        run.move(40.0101, -75.0);
        run.move(40.0002, -75.0);
        // Another 61 seconds and another entry, yet the count stays at 2.
        assertEquals(2, run.requests(AD_FOR).size());

        // On only with the location permission: without it they stay off, and once it is granted
        // they can be turned on.
        shadowOf(run.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Ubee.setNotificationAdEnabled(run.app, true);
        run.settle();
        // Without the permission the enable call is ignored and the setting stays off.
        assertFalse(Ubee.isNotificationAdEnabled(run.app));
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Ubee.setNotificationAdEnabled(run.app, true);
        run.settle();
        // With the permission granted, the same call now turns them on.
        assertTrue(Ubee.isNotificationAdEnabled(run.app));
    }
}
