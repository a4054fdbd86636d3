/*
 * Drives location-triggered notification ads from start to tap. setEnabled checks preconditions
 * and the location permission, then registers the singleton as a GeofenceManager listener and
 * stores the enabled flag. The geofence callbacks call fetchAd for "push" geofences. When the rate
 * limiter allows, fetchAd runs a NotificationAdLoader, and showNotification turns the delivered
 * payload into a system notification. Tapping that notification broadcasts to AdReceiver, and
 * onNotificationClicked then opens the click through AdActivity. NotificationPreferences holds the
 * shared state: the enabled flag and the icon, sound and vibration settings.
 */
package in.ubee.api.ads.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeInitializer;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdReceiver;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.ClickTarget;
import in.ubee.api.ads.core.InterstitialHolder;
import in.ubee.api.ads.geofencing.GeofenceListener;
import in.ubee.api.ads.geofencing.GeofenceManager;
import in.ubee.api.ads.geofencing.SimpleGeofence;
import in.ubee.api.models.GeofenceEvent;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.profile.IntentResolver;
import in.ubee.private_.AdRequestParams;
import in.ubee.private_.AdVisualizer;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.Logger;
import in.ubee.private_.PermissionRequester;
import in.ubee.private_.RateLimiter;
import in.ubee.private_.UiThread;

import java.util.ArrayList;

/**
 * Manager responsible for enabling and disabling notifications, tracking geofence events,
 * sending notification impressions, and handling clicks to display
 * {@link NotificationAd} to the user.
 */
public final class NotificationAdManager implements GeofenceListener {

  private static final String TAG = LogTags.tag(NotificationAdManager.class);

  /**
   * Application context
   */
  private final Context appContext;

  /**
   * Created lazily by getInstance. The first caller's context supplies the application context,
   * and later contexts are ignored.
   */
  private static NotificationAdManager instance;
  /**
   * Gates fetchAd: a request starts only when tryAcquire succeeds, and each outcome of that
   * request calls release. It is replaced with a new limiter each time notifications are enabled.
   */
  private RateLimiter rateLimiter;

  private NotificationAdManager(Context context) {
    this.appContext = context.getApplicationContext();
    this.rateLimiter = new RateLimiter(60000L);
  }

  /**
   * Returns an instance of {@link NotificationAdManager}
   *
   * @param context
   *          The application context
   */
  public static synchronized NotificationAdManager getInstance(Context context) {
    if (instance == null) {
      instance = new NotificationAdManager(context);
    }

    return instance;
  }

  /**
   * Handles a click on a displayed notification.
   *
   * @param context
   *          Calling context.
   * @param intent
   *          A notification click intent that was delivered to an
   *          {@link AdReceiver}.
   */
  public static void onNotificationClicked(final Context context,
                                           final Intent intent) {
    Logger.info("Notification clicked");
    try {
      // Reads the ad under the same extra key that showNotification writes. A missing extra makes
      // getCallbackUrl throw, and a wrong type makes the cast throw; either way the catch reports
      // it.
      final NotificationAd notificationAd = (NotificationAd) intent
              .getSerializableExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD");
      // An app that handles the callback opens it, as the loader checked; else the ad's click.
      String callbackUrl = notificationAd.getCallbackUrl();
      AdActivity.startActivityToManageAdClick(context, notificationAd, IntentResolver.canResolve(context, callbackUrl)
              ? ClickTarget.of(callbackUrl) : ClickTarget.fromAd(notificationAd, notificationAd.getClickUrl()));
    } catch (Throwable t) {
      ErrorReporter.report(TAG, t, Ubee.Feature.ADS, true);
    }
  }

  /**
   * Register configuration for {@link NotificationAd} to be displayed when the
   * defined events occur.
   *
   * @param context
   *          The application context
   * @param request
   *          {@link NotificationAdRequest}
   */
  public static void configure(Context context, NotificationAdRequest request) {
    EmptyCheck.checkNotNull(context, "Context");
    EmptyCheck.checkNotNull(request, "Notification Ad Request");
    try {
      // Preferences are written only on a supported SDK; otherwise the call stores nothing.
      if (EmptyCheck.isSdkSupported()) {

        // When the device cannot vibrate, vibration is also switched off on the request object
        // itself, so the stored flag and the caller's request agree.
        if (request.isVibrationEnabled()
                && !EmptyCheck.canVibrate(context)) {
          request.setVibrationEnabled(false);
        }
        NotificationPreferences.setIconResourceId(context, request.getNotificationIconResourceId());
        NotificationPreferences.setSoundEnabled(context, request.isSoundEnabled());
        NotificationPreferences.setVibrationEnabled(context, request.isVibrationEnabled());
      }
    } catch (Throwable t) {
      ErrorReporter.report(TAG, t, Ubee.Feature.ADS, true);
    }
  }

  /**
   * Enables or disables notifications.
   *
   * @param context
   *          The application context.
   * @param enabled
   *          {@code true} will enable notifications, {@code false} otherwise.
   */
  public static void setEnabled(final Context context,
                                final boolean enabled) {
    // The whole toggle, including SDK initialization and the permission prompt, runs inside the
    // runnable given to UiThread.execute. Failures are reported rather than thrown to the caller.
    UiThread.execute(new Runnable() {
      @Override
      public void run() {
        try {
          UbeeInitializer.initialize(context.getApplicationContext(), Ubee.Feature.SDK);
          // Nothing happens when the stored state already matches the request. Disabling also has
          // to pass canEnable, so both directions depend on its checks.
          final boolean toggled = NotificationPreferences.isEnabled(context) != enabled;
          if (toggled && canEnable(context)) {
            final NotificationAdManager manager = getInstance(context);
            if (enabled) {
              requestLocationPermission(context, new PermissionRequester.PermissionCallback() {
                @Override
                public void onResult(boolean granted, boolean appHasPermissionRequest) {
                  if (granted) {
                    Logger.info("Enabling Notifications");
                    // A new limiter replaces the old one, so state from an earlier enabled period
                    // does not carry over.
                    manager.rateLimiter = new RateLimiter(60000L);
                    GeofenceManager.addListener(context, manager);
                    // The flag is stored only after permission is granted and the listener is
                    // registered. A denial leaves notifications off.
                    NotificationPreferences.setEnabled(context, true);
                  } else {
                    Logger.error("Notification error: Missing required permission android.permission.ACCESS_FINE_LOCATION");
                  }
                }
              });
            } else {
              Logger.info("Disabling notifications");
              // Removing the listener stops new geofence triggers. Clearing the flag makes the
              // geofence callbacks and showNotification ignore work already under way.
              GeofenceManager.removeListener(context, manager);
              NotificationPreferences.setEnabled(context, false);
            }
          }
        } catch (Throwable t) {
          ErrorReporter.report(TAG, t, Ubee.Feature.ADS);
        }
      }
    });
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void showNotification(NotificationPayload payload) {
    // The flag is checked again at display time, so an ad that arrives after notifications were
    // disabled is dropped.
    if (
            NotificationPreferences.isEnabled(appContext)
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      final Intent clickIntent = new Intent(appContext, AdReceiver.class);
      clickIntent.setAction("in.ubee.api.NOTIFICATION_CLICKED");
      clickIntent.putExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD", payload.ad);
      // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent that matches
      // this one, so only the newest notification's extras can be delivered.
      final PendingIntent contentIntent = PendingIntent.getBroadcast(appContext, 0, clickIntent,
              PendingIntent.FLAG_CANCEL_CURRENT);
      final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
      builder.setAutoCancel(true);
      builder.setContentIntent(contentIntent);
      builder.setContentTitle(payload.ad.getTitle());
      builder.setSmallIcon(NotificationPreferences.getIconResourceId(appContext));
      builder.setContentText(payload.ad.getText());
      if (payload.largeIcon != null) {
        builder.setLargeIcon(payload.largeIcon);
      }
      if (payload.bigPicture != null) {
        // Constructing a style with the builder attaches it to that builder, so the style object
        // needs no further use. A big picture takes the place of the big text style.
        final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(
                builder);
        style.bigPicture(payload.bigPicture);
        style.setSummaryText(payload.ad.getText());
      } else {
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.bigText(payload.ad.getText());
      }

      final Notification notification = builder.build();
      // Sound and vibration are OR-ed into the built notification's defaults, using the preference
      // values at show time.
      if (NotificationPreferences.isSoundEnabled(appContext)) {
        notification.defaults |= Notification.DEFAULT_SOUND;
      }
      if (NotificationPreferences.isVibrationEnabled(appContext)) {
        notification.defaults |= Notification.DEFAULT_VIBRATE;
      }
      NotificationManager notificationManager = (NotificationManager) appContext
              .getSystemService(Context.NOTIFICATION_SERVICE);
      // The id is fixed, so each new notification replaces the previous one if it is still
      // showing.
      notificationManager.notify(8233, notification);
      final AdVisualizer visualizer = new AdVisualizer(payload.ad);
      visualizer.register(appContext);
    }
  }

  private static void requestLocationPermission(Context context,
                                                final PermissionRequester.PermissionCallback callback) {
    // Only an Activity can show the runtime prompt. Its result is reposted to the UI thread, and
    // the callback is wrapped so that a failure is reported rather than thrown.
    if (context instanceof Activity) {
      PermissionRequester.request((Activity) context,
              "android.permission.ACCESS_FINE_LOCATION", new PermissionRequester.PermissionCallback() {
                @Override
                public void onResult(final boolean granted,
                                 final boolean appHasPermissionRequest) {
                  UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        callback.onResult(granted, appHasPermissionRequest);
                      } catch (Throwable t) {
                        ErrorReporter.report(TAG, t, Ubee.Feature.ADS);
                      }
                    }
                  });
                }
              });
    } else {
      // Without an activity the current grant is passed on at once, with appHasPermissionRequest
      // always false.
      callback.onResult(
              PermissionRequester.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION"), false);
    }
  }

  /**
   * The checks run in order, and the first failure logs its reason. When hasRequiredConfiguration
   * returns false, the result is false with no log line from this method.
   */
  private static boolean canEnable(Context context) {
    boolean result = false;
    if (!EmptyCheck.isSdkSupported()) {
      Logger.error("Notifications could not be toggled: " + AdError.INVALID_SDK_VERSION);
    } else if (!EmptyCheck.isRegisteredForAds(context)) {
      Logger
              .error("Notifications could not be enabled. You must register your application for ads before using this service");
    } else if (!Ubee.Feature.ADS.isActive()) {
      Logger
              .error("Notifications could not be enabled: Invalid application state. Check your log for more details");
    } else if (EmptyCheck.hasRequiredConfiguration(context)) {
      if (!GeofenceManager.isEnabled(context)) {
        Logger
                .error("Notifications could not be enabled. Check your log for missing GooglePlayServices dependencies");
      } else {
        result = true;
      }
    }

    return result;
  }

  /**
   * Returns whether the notification service is enabled or not.
   *
   * @param context
   *          Calling context.
   */
  public static boolean isEnabled(Context context) {
    boolean enabled = false;
    try {
      enabled = NotificationPreferences.isEnabled(context);
    } catch (Throwable t) {
      ErrorReporter.report(TAG, t, Ubee.Feature.ADS, true);
    }
    return enabled;
  }

  @Override
  public String getListenerName() {
    return "push_notification";
  }

  @Override
  public void onGeofenceTransition(int transition,
                                   ArrayList<SimpleGeofence> geofences,
                                   GeofenceEvent event) {
    try {
      if (isEnabled(appContext)) {
        // The loop stops at the first match, so one transition triggers at most one fetch. Only
        // ENTER transitions on type 1 geofences in category "push" count.
        for (final SimpleGeofence simpleGeofence : geofences) {
          if (transition == Geofence.GEOFENCE_TRANSITION_ENTER
                  && simpleGeofence.type == 1
                  && simpleGeofence.category.equals("push")) {
            fetchAd();
            break;
          }
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(TAG, t, Ubee.Feature.ADS, true);
    }
  }

  @Override
  public void onGeofenceStatusChanged(ArrayList<SimpleGeofence> geofences,
                                      GeofenceEvent event) {
    try {
      if (isEnabled(appContext)) {
        // Unlike onGeofenceTransition, any geofence in category "push" triggers a fetch, whatever
        // its transition or type.
        for (final SimpleGeofence simpleGeofence : geofences) {
          if (simpleGeofence.category.equals("push")) {
            fetchAd();
            break;
          }
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(TAG, t, Ubee.Feature.ADS, true);
    }
  }

  private void fetchAd() {
    try {
      // When tryAcquire fails the call does nothing. After a successful acquire, every outcome
      // calls release: an error, a delivery or an exception.
      if (rateLimiter.tryAcquire()) {
        Logger.info("Requesting notification");
        final AdRequestParams params = new AdRequestParams(AdType.NOTIFICATION,
                AdRequest.defaultRequest(appContext), 15);
        final NotificationAdLoader requestTask = new NotificationAdLoader(appContext,
                params) {
          @Override
          public void onAdError(AdError error) {
            Logger.error("Notification request has failed with error: " + error);
            // The anonymous loader reads the rateLimiter field when this callback runs. If
            // notifications were re-enabled in the meantime, it releases the newer limiter.
            rateLimiter.release();
          }

          @Override
          public void deliverAd(NotificationPayload payload) {
            Logger.info("NotificationAd received");
            try {
              // The timestamp is saved before showNotification runs, so it is recorded even when
              // display is skipped or fails.
              NotificationPreferences.setLastReceivedTimestamp(appContext,
                      System.currentTimeMillis());
              showNotification(payload);
            } catch (Throwable t) {
              ErrorReporter.report(TAG, t, Ubee.Feature.ADS, true);
            }
            rateLimiter.release();
          }
        };
        InterstitialHolder.submit(requestTask);
      }
    } catch (Throwable t) {
      ErrorReporter.report(TAG, t, Ubee.Feature.ADS, true);
      rateLimiter.release();
    }
  }
}
