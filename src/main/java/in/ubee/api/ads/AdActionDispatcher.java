/*
 * Routes broadcast intents for the ads feature to geofencing and notification handling.
 * handleIntent does no work itself. It posts a task through UiThread, and that task checks that
 * the ADS feature is active and the device is supported before switching on the intent action.
 * Each geofencing branch initializes the GEOFENCING feature before calling GeofenceManager, while
 * the notification-click branch calls NotificationAdManager directly. The constructor is
 * protected, so code outside the package and its subclasses gets instances from the static
 * DispatcherFactory.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.content.Intent;

import in.ubee.api.ads.geofencing.GeofenceManager;
import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeInitializer;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.UiThread;

public class AdActionDispatcher {

    /**
     * The tag is derived from AdReceiver rather than this class, so errors reported here appear
     * under that receiver's tag.
     */
    private static final String TAG = LogTags.tagFor(AdReceiver.class);

    /**
     * Shared factory returned by getFactory; each create() call yields a new dispatcher.
     */
    private static DispatcherFactory factory = new DispatcherFactory();

    protected AdActionDispatcher() {
    }

    public static DispatcherFactory getFactory() {
        return factory;
    }

    /**
     * Work is posted through UiThread and runs only while the ADS feature is active and the
     * device is supported. A null or unrecognised action does nothing.
     */
    public void handleIntent(final Context context, final Intent intent) {
        // handleIntent returns before any of this runs, and the captured context and intent are
        // read only when the posted task executes.
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both checks are made when the posted task runs, not when the intent arrives,
                    // so a feature turned off in between still stops the work.
                    if (Ubee.Feature.ADS.isActive() &&
                            Ubee.isSupportedDevice(context)) {

                        String action = intent.getAction();

                        if (action != null) {
                            switch (action) {

                                // After a device boot the geofencing feature is initialized and
                                // then started again.
                                case Intent.ACTION_BOOT_COMPLETED: {
                                    UbeeInitializer.initialize(context, Ubee.Feature.GEOFENCING);
                                    GeofenceManager.start(context);
                                } break;

                                // This action initializes geofencing and then starts a fetch.
                                case "inlocomedia_qxbkneuicgkethkxenokxe": {
                                    UbeeInitializer.initialize(context, Ubee.Feature.GEOFENCING);
                                    GeofenceManager.startFetch(context);
                                } break;

                                case "inlocomedia_oeuxanuioeaogiatohexmxqjng": {
                                    UbeeInitializer.initialize(context, Ubee.Feature.GEOFENCING);
                                    // The whole intent is handed to GeofenceManager here, whereas
                                    // the next branch passes only its extras, which may be null.
                                    GeofenceManager.handleIntent(context, intent);
                                } break;

                                case "inlocomedia_jkbxenxlcgxeukjkqjk": {
                                    UbeeInitializer.initialize(context, Ubee.Feature.GEOFENCING);
                                    GeofenceManager.handleBundle(context, intent.getExtras());
                                } break;

                                // Notification clicks skip UbeeInitializer.initialize, unlike
                                // every other branch in this switch.
                                case "in.ubee.api.NOTIFICATION_CLICKED": {
                                    NotificationAdManager.onNotificationClicked(context, intent);
                                } break;

                                case "inlocomedia_eutohioeideuoxoke9u": {
                                    UbeeInitializer.initialize(context, Ubee.Feature.GEOFENCING);
                                    GeofenceManager.startVisitCheck(context, intent.getExtras());
                                } break;
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Catching Throwable keeps a failure in any branch from escaping the posted
                    // task; it is reported under the ADS feature instead.
                    ErrorReporter.report(TAG, t, Ubee.Feature.ADS);
                }
            }
        });
    }

    /**
     * The factory class is non-final and create is public, so a subclass can return a different
     * dispatcher.
     */
    public static class DispatcherFactory {
        public AdActionDispatcher create() {
            return new AdActionDispatcher();
        }
    }
}
