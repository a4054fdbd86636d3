/*
 * Follows one notification ad from a geofence entry to the app that opens it. The test registers
 * an activity for the ad's callback URL, sets a notification icon, turns notification ads on and
 * gives a fix inside a push fence. It then checks, in order, the geofence and ad requests, the
 * posted notification and its impression, and the tap, whose PendingIntent opens AdActivity with
 * the ad, which in turn starts the registered app at the callback URL.
 */
package in.ubee.api.ads.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import in.ubee.api.Ubee;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.geofencing.GeofenceRun;
import in.ubee.api.models.NotificationAd;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * U19: with notification ads on, entering a "push" geofence fetches a notification ad and shows
 * it; a tap opens it through AdReceiver, in the app that handles its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdTest {

    /**
     * Holds the app, the options and the HTTP server; tearDown stops that server.
     */
    private final GeofenceRun run = new GeofenceRun();

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void enteringAPushFenceShowsTheAdAndATapOpensIt() throws Exception {
        // Registers an activity for the callback URL so the package manager can resolve it when
        // the ad is opened at the end.
        appHandles("shop://offers/coffee");
        Ubee.init(run.app, run.options);
        NotificationAdRequest request = new NotificationAdRequest();
        // The icon set on the request must come out as the notification's icon, checked below.
        request.setNotificationIconResourceId(android.R.drawable.star_on);
        Ubee.setNotificationAdRequest(run.app, request);
        Ubee.setNotificationAdEnabled(run.app, true);
        run.settle();
        // Reading the setting back shows it took effect; the same call is refused without the
        // location permission, as NotificationRulesTest shows.
        assertTrue(Ubee.isNotificationAdEnabled(run.app));

        run.fix(40.0002, -75.0);
        List<String> fetch = run.requests("POST " + GeofenceRun.ADS + "/geofences");
        assertEquals(1, fetch.size());
        // With notification ads on, the geofence fetch asks for push_notification fences.
        assertTrue(fetch.get(0), fetch.get(0).contains("\"push_notification\""));
        List<String> ads = run.requests("POST " + GeofenceRun.ADS + "/ad_for");
        assertEquals(1, ads.size());
        // Entering the fence makes exactly one ad request, of type notification_small.
        assertTrue(ads.get(0), ads.get(0).contains("\"type\":\"notification_small\""));

        final NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously under id 8233, so the test waits for it.
        assertTrue(run.await(() -> shadowOf(manager).getNotification(8233) != null));
        Notification notification = shadowOf(manager).getNotification(8233);
        assertEquals("Two coffees for one", shadowOf(notification).getContentTitle().toString());
        assertEquals("Today only, at the store around the corner", shadowOf(notification).getContentText().toString());
        assertEquals(android.R.drawable.star_on, notification.icon);
        // A picture in the extras shows the ad's image was loaded into the notification.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // Once the notification is up, the ad's impression is sent exactly once.
        assertTrue(run.await(() -> run.requests("GET " + GeofenceRun.ADS + "/impressions/notification-1").size() == 1));

        // Sending the content intent stands for the tap, and settle lets it reach the receiver
        // that starts AdActivity.
        notification.contentIntent.send();
        run.settle();
        Intent opened = shadowOf(run.app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), opened.getComponent().getClassName());
        // The ad travels to AdActivity as the serializable extra "advertisement".
        assertEquals("notification-1", ((NotificationAd) opened.getSerializableExtra("advertisement")).getId());
        // Setting the activity up opens the callback URL, which starts the activity registered at
        // the top.
        Robolectric.buildActivity(AdActivity.class, opened).setup();
        assertEquals("shop://offers/coffee", shadowOf(run.app).getNextStartedActivity().getDataString());
    }

    private void appHandles(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.shop.example";
        info.activityInfo.name = "com.shop.example.Offers";
        shadowOf(run.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }
}
